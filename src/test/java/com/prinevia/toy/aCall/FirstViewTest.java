/*
 * Robolectric tests for the main page: showing the stored profile, the delayed Call flow with its
 * cancel Snackbar, CALL_PHONE permission handling, importing older stored values on first start,
 * the home-screen shortcut and the icon picker. Most tests seed state through the inherited
 * storeProfile and prefs helpers, then open MainActivity with startMain. Time is advanced by hand
 * on the paused main looper. Started activities are read one at a time with nextStarted, which
 * returns null once nothing more was started.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.CreateShortcutUsecaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetResourceFromIconIDUseCaseImpl;
import com.prinevia.toy.aCall.presentation.presenter.FirstViewPresenter;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;
import com.prinevia.toy.aCall.presentation.view.fragment.FirstViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class FirstViewTest extends AppTestBase {

  /**
   * Reads a TextView's text as a String so that it can be compared with assertEquals.
   */
  private static String text(MainActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Runs only the main-looper tasks due within the given milliseconds, so the Call delay can be
   * reached exactly rather than by waiting in real time.
   */
  private static void idleFor(long ms) {
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /**
   * Reads the dynamic shortcuts that the app has published through the system ShortcutManager.
   */
  private List<ShortcutInfo> shortcuts() {
    return app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
  }

  @Test
  public void mainPageShowsTheStoredProfile() {
    storeProfile("Ann", "123", "ann@example.com");
    MainActivity activity = startMain();
    assertEquals("Ann", text(activity, R.id.text_profile_name));
    assertEquals("123", text(activity, R.id.text_profile_tel));
  }

  /** Taps Call with a stored number and CALL_PHONE granted. */
  private MainActivity startCall() {
    // The email is left empty because only the number matters for dialing; the permission must be
    // granted before startMain so that the tap goes straight to the delay instead of a permission
    // request.
    storeProfile("Ann", "123", "");
    shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    MainActivity activity = startMain();
    click(activity, R.id.button_call);
    return activity;
  }

  @Test
  public void callStartsAfterTheDelay() {
    MainActivity activity = startCall();
    // Right after the tap, only the "starting a call" Snackbar shows and no intent has been
    // started yet.
    assertTrue(showsText(activity.getWindow().getDecorView(), app.getString(R.string.snack_starting_a_call)));
    assertNull(nextStarted(activity));

    // Advancing by exactly WAIT_TIME_TO_CALL is enough for the delayed ACTION_CALL to fire; its
    // data is "tel:" plus the stored number, and the done_call counter in event_logs rises to 1.
    idleFor(FirstViewPresenter.WAIT_TIME_TO_CALL);
    Intent call = nextStarted(activity);
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:123", call.getDataString());
    assertEquals(1, prefs("event_logs").getInt("done_call", 0));
  }

  @Test
  public void cancelBeforeTheDelayStartsNothing() {
    MainActivity activity = startCall();
    // Taps the Snackbar's action button, found by the Material library's own id, to cancel the
    // pending call.
    click(activity, com.google.android.material.R.id.snackbar_action);
    assertTrue(showsText(activity.getWindow().getDecorView(), app.getString(R.string.msg_canceled)));

    idleFor(FirstViewPresenter.WAIT_TIME_TO_CALL);
    assertNull(nextStarted(activity));
    assertEquals(1, prefs("event_logs").getInt("cancel_call", 0));

    // The cancel does not carry over to the next call.
    click(activity, R.id.button_call);
    idleFor(FirstViewPresenter.WAIT_TIME_TO_CALL);
    assertEquals("tel:123", nextStarted(activity).getDataString());

    // A call started before a canceled one's delay ends dials once.
    click(activity, R.id.button_call);
    click(activity, com.google.android.material.R.id.snackbar_action);
    // Only 1000 ms pass after the cancel, so the canceled call's timer would still be pending when
    // the new call is placed.
    idleFor(1000);
    click(activity, R.id.button_call);
    idleFor(FirstViewPresenter.WAIT_TIME_TO_CALL);
    assertEquals("tel:123", nextStarted(activity).getDataString());
    // A second null from nextStarted shows that exactly one ACTION_CALL fired and the canceled
    // timer added none.
    assertNull(nextStarted(activity));
  }

  @Test
  public void withoutANumberTheSnackbarLeadsToTheEditor() {
    // No profile is stored here, so there is no number to dial and Call shows the "set phone
    // number" Snackbar instead.
    MainActivity activity = startMain();
    click(activity, R.id.button_call);
    assertTrue(showsText(activity.getWindow().getDecorView(), app.getString(R.string.snack_set_phone_number)));
    click(activity, com.google.android.material.R.id.snackbar_action);
    assertEquals(EditProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
  }

  @Test
  public void withoutThePermissionItIsRequestedAndALastingDenialOpensSettings() {
    storeProfile("Ann", "123", "");
    MainActivity activity = startMain();
    click(activity, R.id.button_call);
    assertEquals(Manifest.permission.CALL_PHONE,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // Discards whatever the permission request started, so the next read sees only what the denial
    // starts.
    nextStarted(activity);

    Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
    assertTrue(page instanceof FirstViewFragment);
    // The denial is delivered directly to the FirstViewFragment, which is the first fragment in
    // the activity's manager; with no rationale pending, it opens the app's details page in system
    // settings.
    page.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE},
        new int[] {PackageManager.PERMISSION_DENIED});
    Intent settings = nextStarted(activity);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getDataString());
  }

  @Test
  public void whenAndroidAsksForARationaleTheDialogComesBeforeTheRequest() {
    storeProfile("Ann", "123", "");
    MainActivity activity = startMain();
    // Set after startMain and before the tap, so that only the Call click sees Android asking for
    // a rationale.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
    click(activity, R.id.button_call);
    // No permission request has been made yet; the request follows only once the rationale dialog
    // is dismissed and the looper has run.
    assertNull(shadowOf(activity).getLastRequestedPermission());
    Dialog rationale = ShadowDialog.getLatestDialog();
    assertTrue(showsText(rationale.getWindow().getDecorView(), app.getString(R.string.msg_allow_permission_to_call)));
    rationale.dismiss();
    idle();
    assertEquals(Manifest.permission.CALL_PHONE,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void firstStartImportsOldValuesAndShowsTheTermsOnce() {
    // Old values live in the "aCall" preferences under name, tel and icon; on the first start they
    // are copied into the profile, so the icon value 1 comes back as photoRes 1.
    app.getSharedPreferences("aCall", 0).edit().putString("name", "Old").putString("tel", "999")
        .putInt("icon", 1).apply();
    MainActivity activity = startMain();
    assertEquals("Old", text(activity, R.id.text_profile_name));
    assertEquals(1, new GetMyProfileUseCaseImpl().getMyProfile().getPhotoRes());
    Dialog terms = ShadowDialog.getLatestDialog();
    assertTrue(showsText(terms.getWindow().getDecorView(), app.getString(R.string.msg_term_of_use)));

    terms.dismiss();
    // Clearing the recorded dialogs means the null check below sees only dialogs opened by the
    // second start, which shows the terms dialog appears once.
    ShadowDialog.reset();
    startMain();
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void nothingOldToImportLeavesTheProfileEmpty() {
    startMain();
    ProfileItem profile = new GetMyProfileUseCaseImpl().getMyProfile();
    assertEquals("", profile.getTel());
    // With nothing to import, the telephone stays empty and photoRes is -1, which maps to the
    // default icon.
    assertEquals(-1, profile.getPhotoRes());
  }

  @Test
  public void anUpdateFrom530OrOlderCreatesTheShortcut() {
    storeProfile("Ann", "123", "");
    // A stored LAST_VER of 531 creates no shortcut while 530 creates one, so 530 is the highest
    // value that still counts as an old install; no terms dialog appears on that path.
    prefs("LAST_VER").edit().putInt("LAST_VER", 531).apply();
    startMain();
    assertTrue(shortcuts().isEmpty());

    prefs("LAST_VER").edit().putInt("LAST_VER", 530).apply();
    startMain();
    assertEquals(1, shortcuts().size());
    assertEquals("Ann", shortcuts().get(0).getShortLabel());
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void theShortcutKeepsOneIdAndFallsBackToTheAppTitle() {
    // An empty name makes the shortcut label fall back to app_title; the second create replaces
    // the first rather than adding a second shortcut, so the count stays at 1.
    new CreateShortcutUsecaseImpl().create(app, new ProfileItem("", "1", "", null, 2));
    assertEquals(app.getString(R.string.app_title), shortcuts().get(0).getShortLabel());
    new CreateShortcutUsecaseImpl().create(app, new ProfileItem("Bo", "1", "", null, -1));
    assertEquals(1, shortcuts().size());
    assertEquals("Bo", shortcuts().get(0).getShortLabel());
  }

  @Test
  public void anIconPickedOnTheMainPageIsStored() {
    storeProfile("Ann", "123", "");
    MainActivity activity = startMain();
    click(activity, R.id.image_profile_icon);
    // The icon picker is a 3-column GridView of 6 icons, which matches ids 0 to 5.
    GridView grid = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).get(0);
    assertEquals(3, grid.getNumColumns());
    assertEquals(6, grid.getAdapter().getCount());
    // Clicking position 2 stores photoRes 2, keeps the stored name, shows icon_yellow on the main
    // page and closes the dialog.
    grid.performItemClick(null, 2, 2);
    idle();

    assertEquals(2, new GetMyProfileUseCaseImpl().getMyProfile().getPhotoRes());
    assertEquals("Ann", new GetMyProfileUseCaseImpl().getMyProfile().getName());
    assertEquals(R.drawable.icon_yellow, shadowOf(((android.widget.ImageView)
        activity.findViewById(R.id.image_profile_icon)).getDrawable()).getCreatedFromResId());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void iconIdsOutsideTheArrayGiveTheDefaultIcon() {
    GetResourceFromIconIDUseCaseImpl icons = new GetResourceFromIconIDUseCaseImpl(app);
    // Ids 0 through 5 index the icon array, from icon_red to icon_purple; 6 is past its end and -1
    // is before its start, so both give the light-grey account icon.
    assertEquals(R.drawable.icon_red, icons.getResource(0));
    assertEquals(R.drawable.icon_purple, icons.getResource(5));
    assertEquals(R.drawable.ic_account_circle_light_grey, icons.getResource(6));
    assertEquals(R.drawable.ic_account_circle_light_grey, icons.getResource(-1));
  }
}
