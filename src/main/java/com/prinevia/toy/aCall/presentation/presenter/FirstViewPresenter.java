/*
 * Runs the main screen: it shows the stored profile, places a call to its number after a delay the
 * user can cancel, and logs calls and cancels to analytics with per-event counters kept in
 * preferences. setView must come before onCreateView, which sets the context and analytics and
 * runs a first-boot or app-update check against a stored version number. Between onResume and
 * onPause the presenter listens on EventBus, reloading the profile when it changes and saving a
 * chosen built-in icon. A call needs a phone number and the CALL_PHONE permission; without a
 * number the user is sent to the edit screen, and without the permission it is requested.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.eventbus.MyProfieChangedEvent;
import com.prinevia.toy.aCall.domain.usecase.CreateShortcutUsecaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.ImportOldSharedPreference;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.FirstView;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.fragment.IconImageSelectDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstViewPresenter {
  private final String CONTENT_CALL = "call_now";
  private final String KEY_EVENT_LOGS = "event_logs";
  private final String MY_EVENT_CALL_NOW = "MY_call_now";

  public static final long WAIT_TIME_TO_CALL = 2500L;

  private static final int PERMISSION_REQUEST_CALL = 1;
  private static final int REQUEST_PERMISSION_SETTING = 20;

  private FirstView mView;
  private Context mContext;
  private ProfileItem mProfileItem;
  private static final String TAG = "FirstViewPresenter";
  private GetMyProfileUseCaseImpl getMyProfileUseCase;
  private FirebaseAnalytics mFirebaseAnalytics;

  private final String ITEM_DONE_CALL = "done_call";
  private final String ITEM_CANCEL_CALL = "cancel_call";

  /**
   * The count only grows and is never reset; pending calls compare it against the value captured
   * when they started.
   */
  private int cancelCallCount = 0;

  public FirstViewPresenter() {
  }

  public void setView(FirstView view) {
    mView = view;
  }

  public void onCreateView() {
    mContext = mView.getViewContext();
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    checkFirstBootOrAppVersion();
  }

  public void onResume() {
    EventBus.getDefault().register(this);
    refreshAndSetProfile();
  }

  public void onPause() {
    EventBus.getDefault().unregister(this);
  }

  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
  }

  // start a call
  public void startToCall() {
    // With no number, or an empty one, no call starts; the snackbar action opens
    // EditProfileActivity so a number can be set.
    if (mProfileItem == null || mProfileItem.getTel() == null ||
        mProfileItem.getTel().length() < 1) {
      Intent intent = new Intent(mContext, EditProfileActivity.class);
      mView.showSnackbarWithIntent(mContext.getString(R.string.snack_set_phone_number),
          mContext.getString(R.string.action_edit), intent);
      return;
    }

    if (mView.checkSelfPermissionFromPresenter(android.Manifest.permission.CALL_PHONE) !=
        PackageManager.PERMISSION_GRANTED) {
      //CALL_PHONE permission is not granted yet, ask for it
      if (mView.shouldShowRequestPermissionRationaleFromPresenter(android.Manifest.permission
          .CALL_PHONE)) {
        // The permission request is sent only when this dialog is dismissed, so the user sees the
        // reason first.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.msg_permission_require);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setMessage(R.string.msg_allow_permission_to_call);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            mView.requestPermissionsFromPresenter(new String[] {android.Manifest.permission.CALL_PHONE},
                PERMISSION_REQUEST_CALL);
          }
        });
        mView.showAlertDialog(builder);

      } else {
        // ask for it
        mView.requestPermissionsFromPresenter(new String[] {android.Manifest
            .permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
      }
    } else {
      // already have the permission. so just make a call
      callNow();
    }
  }

  // make a call after a delay unless it gets canceled.
  private void callNow() {
    // Only a cancel after this point stops this call, and a later call cannot undo it. The user has
    // WAIT_TIME_TO_CALL (2500 ms) to cancel from the snackbar.
    final int cancelCountAtStart = cancelCallCount;

    mView.showSnackbarToCancelCall(mContext.getString(R.string.snack_starting_a_call),
        mContext.getString(android.R.string.cancel));
    // The Handler is tied to the thread that calls this, so the runnable later runs on that same
    // thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (cancelCountAtStart == cancelCallCount) {
          // The number is read when the delay ends, so if the profile was reloaded during the
          // wait, the new number is called.
          Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mProfileItem.getTel()));
          call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mView.startActivityFromPresenter(call);
          // Logs SELECT_CONTENT with content call_now and item done_call, plus the custom
          // MY_call_now event, each with its own counter.
          logUserOperation(CONTENT_CALL, ITEM_DONE_CALL);
          logCustomEvent(MY_EVENT_CALL_NOW);
          mView.hideSnackbarToCancelCall();
        } else {
          // The cancel is logged here, when the delay ends, not in cancelCall.
          logUserOperation(CONTENT_CALL, ITEM_CANCEL_CALL);
        }
      }
    }, WAIT_TIME_TO_CALL);
  }

  /**
   * This only counts the cancel; each pending runnable still fires and does the logging. With no
   * call pending, the count stops nothing.
   */
  public void cancelCall() {
    mView.hideSnackbarToCancelCall();
    mView.showSnackbar(mContext.getString(R.string.msg_canceled));
    cancelCallCount++;
  }

  private void refreshAndSetProfile() {
    getMyProfileUseCase = new GetMyProfileUseCaseImpl();
    mProfileItem = getMyProfileUseCase.getMyProfile();
    mView.showProfile(mProfileItem);
  }

  /**
   * A denied CALL_PHONE with no rationale left (the user chose not to be asked again) opens the
   * app settings page, since a new request would show no dialog.
   */
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
    if (requestCode == PERMISSION_REQUEST_CALL) {
      for (int i = 0, len = permissions.length; i < len; i++) {
        String permission = permissions[i];
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          if (! mView.shouldShowRequestPermissionRationaleFromPresenter(permission)){
            // go to app detail setting
            openAppSetting();
          }
        }
      }
    }
  }

  private void openAppSetting() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
    intent.setData(uri);
    mView.startActivityForResultFromPresenter(intent, REQUEST_PERMISSION_SETTING);
    Toast.makeText(mContext, mContext.getString(R.string.msg_allow_permission_to_call), Toast
        .LENGTH_LONG).show();
  }

  // handle App Update
  private final String PREFS_LAST_VER = "LAST_VER";

  private int loadLastAppVersion() {
    // A new MyApplicationImpl only serves to reach the static context that the running
    // application's onCreate stored; -1 means no version has been saved yet.
    SharedPreferences pref =
        new MyApplicationImpl().getMyContext()
            .getSharedPreferences(PREFS_LAST_VER,
                Context.MODE_PRIVATE);
    return pref.getInt(PREFS_LAST_VER, -1);
  }

  private void saveLastAppVersion(int lastVer) {
    SharedPreferences pref =
        new MyApplicationImpl().getMyContext()
            .getSharedPreferences(PREFS_LAST_VER,
                Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(PREFS_LAST_VER, lastVer);
    editor.apply();
  }

  private static int getVersionCode() {
    // The fixed version number compared with the stored one; raising it makes the next
    // onCreateView run the update step once.
    return 563;
  }

  private void checkFirstBootOrAppVersion() {
    // Example: stored -1 runs the first-boot steps; stored 520 with current 563 runs the update
    // steps; stored 563 or higher runs neither. The current version is saved every time, so each
    // step runs once per version.
    int lastVer = loadLastAppVersion();
    int curVer = getVersionCode();
    if (lastVer < 0) {
      // first boot.
      doFirstBootProcess(curVer);
    } else if (lastVer < curVer) {
      // App Update occurred.
      doAppVersionUpProcess(lastVer, curVer);
    }

    saveLastAppVersion(curVer); // save latest app ver.
  }

  private void doFirstBootProcess(int curVer) {
    // import value from old sharedPreference
    ImportOldSharedPreference startUpUseCase = new ImportOldSharedPreference(mContext);
    startUpUseCase.execute();
    // show terms of use
    mView.showTermOfUse();
  }

  private void doAppVersionUpProcess(int oldVer, int curVer) {
    // Example: updating from 530 or below creates the shortcut; updating from 531 through 562 does
    // nothing.
    if (oldVer <= 530) {
      // create the shortcut for users updating from version code 530 or older
      createShortcut();
    }
  }

  private void logUserOperation(String eventName, String item) {
    // The counter key is the item, so done_call and cancel_call each keep their own count.
    int value = logCounter(item);

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
    bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
  }

  private int logCounter(String eventKey) {
    // Uses the same event_logs file as EditProfilePresenter's counter, reached through the stored
    // application context; it adds one per call and stops at Integer.MAX_VALUE - 1.
    SharedPreferences pref =
        new MyApplicationImpl().getMyContext().getSharedPreferences(
            KEY_EVENT_LOGS, Context.MODE_PRIVATE);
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

  private void logCustomEvent(String eventKey) {
    // Logs under the event's own name, with its running count as VALUE.
    int value = logCounter(eventKey);
    Bundle bundle = new Bundle();
    bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
    mFirebaseAnalytics.logEvent(eventKey, bundle);
  }

  // event handler
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MyProfieChangedEvent event){
    // A profile saved on the edit screen reloads the number used by the next call and the shown
    // profile.
    refreshAndSetProfile();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoadedEvent(IconImageSelectDialogFragment.OnLoadedEvent event) {
    if (event != null) {
      // The icon id is stored on the current profile and saved even when negative; the view is
      // redrawn only for a built-in id of 0 or more.
      mProfileItem.setPhotoRes(event.res);
      if (event.res >= 0) {
        mView.showProfile(mProfileItem);
      }

      //update setting
      SetMyProfileUseCaseImpl setMyProfileUseCase = new SetMyProfileUseCaseImpl();
      setMyProfileUseCase.setMyProfile(mProfileItem);
    }
  }

  // Shortcut
  public void createShortcut() {
    CreateShortcutUsecaseImpl shortcutUsecase = new CreateShortcutUsecaseImpl();
    // Uses the profile most recently loaded by refreshAndSetProfile.
    shortcutUsecase.create(mContext, mProfileItem);
  }
}
