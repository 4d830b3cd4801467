/*
 * Drives the template list screen: it loads templates, shows them in the TemplateListView, and
 * turns a tapped template into an SMS or mail compose intent addressed with the stored profile's
 * number or mail address. setView must run before any event or send, because the view and its
 * context are used for display, string resources and analytics. onActivityCreated and
 * onDestroyView bracket the EventBus registration through which loaded and changed lists reach
 * onLoadedEvent and onChangedEvent on the main thread. The last list received is kept in items,
 * and sendTemplate indexes into it. Each send logs Firebase events carrying per-key counters kept
 * in SharedPreferences.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCase;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCase;
import com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.TemplateListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * テンプレート一覧画面 Presenter
 */
public class TemplateListPresenter {
	/**
	 * Created in setView, so the logging methods only work after setView has run.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	private final String CONTENT_SEND_MSG = "send_msg";
	private final String ITEM_SMS = "sms";
	private final String ITEM_MAIL = "mail";
	/**
	 * Name of the SharedPreferences file that holds the send counters, separate from the
	 * DEF_TEMPLATE_FLAG file that holds the last version.
	 */
	private final String KEY_EVENT_LOGS = "event_logs";
	private final String MY_EVENT_SEND_SMS_OR_MAIL = "MY_send_sms_or_mail";
	private final String PREFS_MAKE_DEF_TEMPLATE_FLAG = "DEF_TEMPLATE_FLAG";
	private final String PREFS_LAST_VER = "LAST_VER";

	private GetTemplateListUseCaseImpl getTemplateListUseCase;
	private GetMyProfileUseCaseImpl getMyProfileUseCase;
	private TemplateListView listView;
	private Context mContext;
	/**
	 * Last list taken from a non-empty load or from any change event; null until one of these
	 * arrives.
	 */
	private List<TemplateItem> items;


	/**
	 * Only the load use case is built here; setView must still be called before events or sends.
	 */
	public TemplateListPresenter(){
		init();
	}

	public void setView(TemplateListView listView){
		this.listView =  listView;
		mContext = listView.getViewContext();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(listView.getViewContext());
	}


	/**
	 * Called on activityCreated method in fragment(activity).
	 */
	public void onActivityCreated(){
		// Guard so a second call does not register again, which EventBus rejects with an
		// exception.
		if(EventBus.getDefault().isRegistered(this)){
			return;
		}
		EventBus.getDefault().register(this);
	}

	/**
	 * Called on onDestroyView method in fragment(activity).
	 */
	public void onDestroyView(){
		// Unregisters only when registered, so this can be called even if onActivityCreated never
		// ran.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 *
	 * Callback of loaded all TemplateList.
	 * @param event GetTemplateListUseCase.OnLoadedEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoadedEvent(GetTemplateListUseCase.OnLoadedEvent event){
		// A non-empty list is shown and kept; a null or empty one is not shown, and items keeps
		// its previous value.
		List<TemplateItem> items = event.items;
		if((items != null)&&(items.size() != 0)){
			showView(items);
			this.items = items;
		}else{
			// Show initial template list.
			if(isFirstView() && ((items == null) || (items.size() == 0))){
				final List<TemplateItem> list = makeDefaultTemplate();
				final SetTemplateListUseCaseImpl setTemplateListUseCase = new SetTemplateListUseCaseImpl();
				// The default list is neither shown nor stored in items here; it is handed to the
				// set-template use case.
				setTemplateListUseCase.setTemplateList(list);
			}
		}
	}

	/**
	 *
	 * Callback of changed template list.
	 * @param event SetTemplateListUseCase.OnChangedEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChangedEvent(SetTemplateListUseCase.OnChangedEvent event){
		// Any change replaces the kept list, even an empty one, and the view is refreshed with it.
		this.items = event.items;
		showView(items);
	}

	/**
	 * position must be a valid index into the last list received, or items.get throws. Templates
	 * whose type is neither 0 nor 1 send and log nothing.
	 */
	public void sendTemplate(int position) {
		getMyProfileUseCase = new GetMyProfileUseCaseImpl();
		ProfileItem myProfile = getMyProfileUseCase.getMyProfile();
		// The profile is required because its number or mail address becomes the recipient.
		if(myProfile == null){
			listView.showSnackbar("No Profile data.");
			return;
		}
		TemplateItem item = items.get(position);
		if(item == null){
			listView.showSnackbar("Template is empty.");
			return;
		}

		// 0: SMS, 1: Mail
		if(item.getType() == 0){
			String tel = myProfile.getTel();
			String mainText = item.getSubText();
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			// For example sms:5550100 opens an SMS app addressed to that number, and sms_body
			// pre-fills the message text.
			intent.setData(Uri.parse("sms:" + tel));
			intent.putExtra("sms_body", mainText + "");
			listView.throwStartActivity(intent, mContext.getString(R.string.intent_chooser_sms));
			logUserOperation(CONTENT_SEND_MSG, ITEM_SMS);
			logCustomEvent(MY_EVENT_SEND_SMS_OR_MAIL);

		}else if(item.getType() == 1){
			String mailAddress = myProfile.getMail();
			// For mail the template's main text is the subject and its sub text the body; for SMS
			// only the sub text is used.
			String subject = item.getMainText();
			String body = item.getSubText();
			Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			// Without a profile address, the bare mailto: still reaches a mail app, with the subject
			// and body and no recipient.
			if((mailAddress != null) && (mailAddress.length() > 0)){
				email.setData(Uri.parse("mailto:" + mailAddress));
				// The address goes both into the mailto: data and into EXTRA_EMAIL, which takes an
				// array of recipients.
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});
			}
			email.putExtra(Intent.EXTRA_SUBJECT, subject + "");
			email.putExtra(Intent.EXTRA_TEXT, body + "");
			listView.throwStartActivity(email, mContext.getString(R.string.intent_chooser_mail));
			logUserOperation(CONTENT_SEND_MSG, ITEM_MAIL);
			logCustomEvent(MY_EVENT_SEND_SMS_OR_MAIL);
		}

	}


	void showView(List<TemplateItem> items){
		listView.showView(items);
	}

	void init(){
		getTemplateListUseCase = new GetTemplateListUseCaseImpl();
	}

	/**
	 * Starts the load; the presenter shows only lists that arrive through its event handlers.
	 */
	public void loadTemplateList(){
		getTemplateListUseCase.execute();
	}

	/**
	 * Create initial template.
	 * @return initial template list
	 */
	private List<TemplateItem> makeDefaultTemplate(){
		// Three defaults in fixed order: one SMS template (type 0, empty first text) and two mail
		// templates (type 1), all taken from string resources.
		List<TemplateItem> list = new ArrayList<>();
		final TemplateItem itemSMS = new TemplateItem("", mContext.getString(R.string.def_template_sms_msg), 0);
		final TemplateItem itemMail = new TemplateItem(mContext.getString(R.string.def_template_mail_subject), mContext.getString(R.string.def_template_mail_msg), 1);
		final TemplateItem itemMail2 = new TemplateItem(mContext.getString(R.string.def_template_hint_subject), mContext.getString(R.string.def_template_hint_msg), 1);
		list.add(itemSMS);
		list.add(itemMail);
		list.add(itemMail2);
		return list;
	}

	/**
	 * Judge whether app has first launched or not.
	 * @return true :  last app version is < 0. It means app has first launched.
	 */
	boolean isFirstView(){
		// Reads before writing: on the first call nothing is stored, so -1 is read and true is
		// returned; the stored 563 then makes every later call return false.
		final int lastVer = loadLastAppVersion();
		final int verCode = getVersionCode();
		saveLastAppVersion(verCode);
		return lastVer < 0;
	}

	/**
	 * Get Last App version.
	 * @return last app version.
	 */
	private int loadLastAppVersion(){
		// Uses the same file and key as saveLastAppVersion, so the value saved there is what is
		// read here.
		final SharedPreferences pref = new MyApplicationImpl().getMyContext().getSharedPreferences(PREFS_MAKE_DEF_TEMPLATE_FLAG, Context.MODE_PRIVATE);
		return pref.getInt(PREFS_LAST_VER, -1);
	}

	/**
	 * Save app version.
	 * @param version app version
	 */
	private void saveLastAppVersion(int version){
		final SharedPreferences pref = new MyApplicationImpl().getMyContext().getSharedPreferences(PREFS_MAKE_DEF_TEMPLATE_FLAG, Context.MODE_PRIVATE);
		// apply writes to disk in the background, but the new value is visible to later reads in
		// this process at once.
		pref.edit()
				.putInt(PREFS_LAST_VER, version)
				.apply();
	}

	/**
	 * Log to FirebaseAnalytics, when user send SMS or Mail.
	 * @param content_type CONTENT_SEND_MSG
	 * @param item ITEM_SMS / ITEM_MAIL
	 */
	private void logUserOperation(String content_type, String item){
		// The counter is increased before logging, so the first SMS sent logs VALUE 1.
		int count = logCounter(item);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
		bundle.putInt(FirebaseAnalytics.Param.VALUE, count);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	/**
	 * In order to count number of sending by user.
	 * The count stops increasing near Integer.MAX_VALUE.
	 * @param key counter key
	 * @return updated count
	 */
	private int logCounter(String key){
		// Counters are stored per key; each SMS or mail send updates two keys, the item key and
		// MY_send_sms_or_mail.
		final SharedPreferences pref = new MyApplicationImpl().getMyContext().getSharedPreferences(KEY_EVENT_LOGS, Context.MODE_PRIVATE);
		int count = pref.getInt(key, 0);
		final SharedPreferences.Editor editor = pref.edit();
		// At or above Integer.MAX_VALUE - 1 the value is written back unchanged and never wraps
		// negative; for example 41 becomes 42, while 2147483646 stays 2147483646.
		if(count >= Integer.MAX_VALUE - 1){
			editor.putInt(key, count);
		}else{
			count++;
			editor.putInt(key, count);
		}
		editor.apply();

		return count;
	}

	/**
	 * Log to FirebaseAnalytics for my custom event.
	 * @param key event name
	 */
	private void logCustomEvent(String key){
		// The event name is also the counter key, so VALUE counts SMS and mail sends together.
		int count = logCounter(key);
		Bundle bundle = new Bundle();
		bundle.putInt(FirebaseAnalytics.Param.VALUE, count);
		mFirebaseAnalytics.logEvent(key, bundle);
	}

	private int getVersionCode() {
		// Fixed code that isFirstView stores as the last version.
		return 563;
	}

}
