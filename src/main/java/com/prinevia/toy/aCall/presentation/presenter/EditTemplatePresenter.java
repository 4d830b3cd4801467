/*
 * Edits one message template in a stored list. onCreate registers on EventBus and starts the load,
 * and onLoadedEvent receives the list, picks the item at the given position or a new empty one,
 * and shows it. saveTemplate and deleteTemplate change that in-memory list and write the whole
 * list back. setView must run before onCreate, and saving, deleting or choosing a type work only
 * after the load event has set mItemLists and mItem.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCase;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.EditTemplateView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditTemplatePresenter {
  private GetTemplateListUseCaseImpl getTemplateListUseCase;
  private SetTemplateListUseCaseImpl setTemplateListUseCase;
  private GetMyProfileUseCaseImpl getMyProfileUseCase;
  private EditTemplateView mView;
  private ArrayList<TemplateItem> mItemLists;
  /**
   * -1 means a new template; load, save and delete treat any position outside the list the same
   * way.
   */
  final int POSITION_ADD_NEW=-1;
  int position = POSITION_ADD_NEW;
  TemplateItem mItem;
  int mType = 0;

  public EditTemplatePresenter() {
  }

  public void setView(EditTemplateView view, int intentExtraEditTemplateItemPosition) {
    mView = view;
    position = intentExtraEditTemplateItemPosition;
  }

  public void onCreate() {
    getTemplateListUseCase = new GetTemplateListUseCaseImpl();
    setTemplateListUseCase = new SetTemplateListUseCaseImpl();
    if (! EventBus.getDefault().isRegistered(this)){
      EventBus.getDefault().register(this);
    }

    loadTemplateList();
  }

  public void onDestroy() {
    if (EventBus.getDefault().isRegistered(this)){
      EventBus.getDefault().unregister(this);
    }
  }

  public void loadTemplateList() {
    getTemplateListUseCase.execute();
  }

  public void saveTemplate(String mainText, String subText) {
    mItem.setMainText(mainText);
    mItem.setSubText(subText);
    // An existing entry is replaced in place; otherwise the item is appended, so a new template
    // goes to the end of the list.
    if (position != POSITION_ADD_NEW && position >=0 && position < mItemLists.size()) {
      mItemLists.set(position, mItem);
    } else {
      mItemLists.add(mItem);
    }

    setTemplateListUseCase.setTemplateList(mItemLists);
  }

  public void deleteTemplate() {
    // For a new template nothing is removed, but the unchanged list is still written back.
    if (position != POSITION_ADD_NEW && position >=0 && position < mItemLists.size()) {
      mItemLists.remove(position);
    }

    setTemplateListUseCase.setTemplateList(mItemLists);
  }

  // type 0: SMS, type 1: mail
  public void selectSMSorMail(int type) {
    mType = type;
    mItem.setType(mType);
    if (mType == 0){
      mView.showSMSLayout();
      makeActivityTitle();
    } else if (mType == 1){
      mView.showMailLayout();
      makeActivityTitle();
    }

  }

  void showTemplate(TemplateItem item){
    mItem = item;
    if (mItem == null) {
      // A null item becomes an empty SMS template, so the view always gets non-null texts.
      mItem = new TemplateItem("", "", 0);
    }
    mType = mItem.getType();

    mView.showSubject(mItem.getMainText());
    mView.showBody(mItem.getSubText());

    if (mItem.getType() == 0){
      mView.showSMSLayout();
    } else if (mItem.getType() == 1){
      mView.showMailLayout();
    }

    makeActivityTitle();
  }

  /**
   * Type 0 pairs the profile name with its phone number and type 1 with its mail address; any
   * other type leaves both null.
   */
  private void makeActivityTitle(){
    getMyProfileUseCase = new GetMyProfileUseCaseImpl();
    ProfileItem mProfileItem = getMyProfileUseCase.getMyProfile();

    String name = null;
    String addr =null;
    if (mType == 0){
      name = mProfileItem.getName();
      addr = mProfileItem.getTel();
    } else if (mType == 1){
      name = mProfileItem.getName();
      addr = mProfileItem.getMail();
    }

    // Example: name "Home" with tel "0123" gives "Home / 0123"; an empty name gives just "0123";
    // if both are empty the title stays null.
    String titleName=null;
    if (name != null && name.length() >0) {
      if (addr != null && addr.length() > 0) {
        titleName = name + " / " + addr;
      } else {
        titleName = name;
      }
    } else {
      if (addr != null && addr.length() > 0){
        titleName = addr;
      }
    }

    mView.showActivityTitle(titleName);
  }

  // event handler
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoadedEvent(GetTemplateListUseCase.OnLoadedEvent event) {
    if (event != null && event.items != null) {
      // The items are cast to ArrayList so save and delete can change them in place; a null event
      // or list starts with an empty list instead.
      mItemLists = (ArrayList<TemplateItem>) event.items;
    } else {
      mItemLists = new ArrayList<>();
    }

    TemplateItem item;
    if (position != POSITION_ADD_NEW && position >=0
        && position < mItemLists.size()) {
      item = mItemLists.get(position);
    } else {
      item = new TemplateItem("","",0);
    }

    showTemplate(item);
  }
}
