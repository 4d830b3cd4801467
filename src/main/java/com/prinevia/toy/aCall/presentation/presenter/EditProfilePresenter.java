/*
 * Drives the profile edit screen: it loads the stored profile into the activity, fills the form
 * from a picked contact or picked image, and on save stores the profile, posts a change event on
 * EventBus, logs analytics and creates a shortcut. setActivity must come before onCreate, and
 * onCreate before saveProfile, since onCreate sets up the analytics instance. Contact picking
 * first checks READ_CONTACTS and may show a rationale dialog or request it; results come back
 * through onActivityResult and onRequestPermissionsResult, which the activity has to pass on to
 * this presenter. The presenter listens on EventBus only between onResume and onPause.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.eventbus.MyProfieChangedEvent;
import com.prinevia.toy.aCall.domain.usecase.CreateShortcutUsecaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetContactsDataUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.fragment.IconImageSelectDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfilePresenter {
  /**
   * onActivityResult treats a result with this code and RESULT_OK as a chosen icon image.
   */
  public static final int REQUEST_IMAGE = 10;
  private final String EVENT_SAVE_PROFILE = "save_profile";
  private final String KEY_EVENT_LOGS = "event_logs";

  /**
   * REQUEST_CONTACT and REQUEST_IMAGE must stay different, because onActivityResult tells the two
   * pickers apart only by request code.
   */
  private static final int REQUEST_CONTACT = 1;
  private static final int PERMISSION_REQUEST_CONTACT = 2;
  private static final int REQUEST_PERMISSION_SETTING = 20;

  private EditProfileActivity mActivity;
  Context mContext;

  private static final String TAG = "EditProfilePresenter";

  private SetMyProfileUseCaseImpl setMyProfileUseCase;
  private GetMyProfileUseCaseImpl getMyProfileUseCase;
  private GetContactsDataUseCaseImpl getContactsDataUseCase;
  private FirebaseAnalytics mFirebaseAnalytics;

  public EditProfilePresenter() {
  }

  /**
   * mContext is the same activity and is used for dialogs, toasts, preferences and shortcuts, so
   * this must run before any other method.
   */
  public void setActivity(EditProfileActivity activity) {
    mActivity = activity;
    mContext = mActivity;
  }

  public void onCreate() {
    getMyProfileUseCase = new GetMyProfileUseCaseImpl();
    ProfileItem myProfile = getMyProfileUseCase.getMyProfile();
    mActivity.showProfileToView(myProfile);
    // saveProfile depends on this, because its logging calls use mFirebaseAnalytics.
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
  }

  public void onResume() {
    // The isRegistered guard keeps a repeated onResume from registering the presenter a second
    // time.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  public void onPause() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  public void onDestroy() {
  }

  /**
   * The change event lets subscribers such as FirstViewPresenter.onMessageEvent reload the saved
   * profile.
   */
  public void saveProfile(final ProfileItem item) {
    setMyProfileUseCase = new SetMyProfileUseCaseImpl();
    setMyProfileUseCase.setMyProfile(item);
    EventBus.getDefault().post(new MyProfieChangedEvent());

    logSaveProfileEvent();
    logSelectPhotoEvent(item);
    createShortcut(item);
  }

  private void createShortcut(ProfileItem item) {
    CreateShortcutUsecaseImpl shortcutUsecase = new CreateShortcutUsecaseImpl();
    shortcutUsecase.create(mContext, item);
  }

  // contact picker
  public void pickContactWithIntent() {
    if (mActivity.checkSelfPermissionFromPresenter(android.Manifest.permission.READ_CONTACTS)
        != PackageManager.PERMISSION_GRANTED) {
      //READ_CONTACTS permission is not granted yet, ask for it
      if (mActivity.shouldShowRequestPermissionRationaleFromPresenter(android.Manifest.permission.READ_CONTACTS)) {
        // The permission request is sent only when this dialog is dismissed, so the user reads the
        // reason first; OK has no listener and just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.msg_permission_require);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setMessage(R.string.msg_allow_permission_to_contact);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            mActivity.requestPermissionsFromPresenter(new String[] {android.Manifest.permission.READ_CONTACTS},
                PERMISSION_REQUEST_CONTACT);
          }
        });
        mActivity.showAlertDialog(builder);

      } else {
        // ask for it
        mActivity.requestPermissionsFromPresenter(new String[] {android.Manifest.permission
            .READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
      }
    } else {
      // already have the permission.
      callContactNow(REQUEST_CONTACT);
    }
  }

  /**
   * A picked contact is read through GetContactsDataUseCaseImpl and only shown in the form;
   * nothing is stored until saveProfile runs.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
      Uri contactUri = data.getData();
      if (contactUri != null) {
        getContactsDataUseCase = new GetContactsDataUseCaseImpl();
        getContactsDataUseCase.putContactData(contactUri, mActivity.getApplicationContext());
        String name = getContactsDataUseCase.getName();
        String tel = getContactsDataUseCase.getTel();
        String mail = getContactsDataUseCase.getMail();
        Bitmap photo = getContactsDataUseCase.getPhoto();
        // photoRes -1 marks no built-in icon, which logSelectPhotoEvent treats as a photo choice.
        ProfileItem item = new ProfileItem(name, tel, mail, photo, -1);
        mActivity.showProfileToView(item);
      }
    } else if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
      Uri photoUri = data.getData();
      mActivity.showIconImageFromUri(photoUri);
    }
  }

  /**
   * For each denied permission, if the system would no longer show a rationale (the user chose not
   * to be asked again), the app settings page opens instead, since a new request would show no
   * dialog.
   */
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
    if (requestCode == PERMISSION_REQUEST_CONTACT) {
      for (int i = 0, len = permissions.length; i < len; i++) {
        String permission = permissions[i];
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          if (! mActivity.shouldShowRequestPermissionRationaleFromPresenter(permission)){
            // go to app detail setting
            openAppSetting();
          }
        }
      }
    }
  }

  // contact picker
  private void callContactNow(int requestCode) {
    Intent pickContactIntent = GetContactsDataUseCaseImpl.getContactPickerIntent();
    mActivity.startActivityForResult(pickContactIntent, requestCode);
  }

  private void openAppSetting() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The package URI points the settings screen at this app's own detail page.
    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
    intent.setData(uri);
    mActivity.startActivityForResultFromPresenter(intent, REQUEST_PERMISSION_SETTING);
    Toast.makeText(mContext, mContext.getString(R.string.msg_allow_permission_to_contact), Toast
        .LENGTH_LONG).show();
  }

  /**
   * Sends save_profile with the running count of saves, so the first save reports 1 and the second
   * 2.
   */
  private void logSaveProfileEvent() {
    int value = logCounter(EVENT_SAVE_PROFILE);
    Bundle bundle = new Bundle();
    bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
    mFirebaseAnalytics.logEvent(EVENT_SAVE_PROFILE, bundle);
  }

  private void logSelectPhotoEvent(ProfileItem item) {
    // Only non-built-in choices are logged: VIEW_ITEM with photo_bitmap when a bitmap is set, or
    // with the text "null" when there is none.
    if (item.getPhotoRes() >= 0) {
      // ignore built-in image selection
      return;
    }

    String info = "null";
    if (item.getPhoto() != null) {
      info = "photo_bitmap";
    }

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, info);
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
  }

  /**
   * Reads the stored count for eventKey (0 if absent), adds one, stores it with apply, which
   * writes in the background, and returns the new count. At Integer.MAX_VALUE - 1 (2147483646) the
   * count stops and that value is stored and returned again.
   */
  private int logCounter(String eventKey) {
    SharedPreferences pref = mContext.getSharedPreferences(KEY_EVENT_LOGS, Context.MODE_PRIVATE);
    int value = pref.getInt(eventKey, 0);

    SharedPreferences.Editor editor = pref.edit();
    if (value >= Integer.MAX_VALUE - 1) {
      // stop increment to prevent overflow.
      editor.putInt(eventKey, value);
    } else {
      value++;
      editor.putInt(eventKey, value);
    }
    editor.apply();
    return value;
  }

  // event handler
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoadedEvent(IconImageSelectDialogFragment.OnLoadedEvent event) {
    // Runs on the main thread and only while registered between onResume and onPause; the chosen
    // built-in icon id goes to the activity to show.
    if (event != null) {
      mActivity.showIconImageWithIconID(event.res);
    }
  }

}
