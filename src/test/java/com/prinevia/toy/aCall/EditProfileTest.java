/*
 * Drives EditProfileActivity under Robolectric: editing with OK or cancel, filling fields from a
 * picked contact, the contacts permission path, and choosing a picture or a built-in icon. Each
 * result is checked against what GetMyProfileUseCaseImpl reads back. A stub contacts provider
 * answers GetContactsDataUseCaseImpl's queries, and the round cut is checked on a small red
 * bitmap.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.GetContactsDataUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetRoundBitmapUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class EditProfileTest extends AppTestBase {

  /** The phone's contacts provider, holding contact 7 with number, mail and photo, and 8 with a name only. */
  public static class Contacts extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // The cursor uses the caller's projection, so each row must list its values in the order the
      // caller asked for.
      MatrixCursor c = new MatrixCursor(projection);
      String path = uri.getPath();
      if (path.matches("/contacts/[78]")) {
        c.addRow(new Object[] {uri.getLastPathSegment(), path.endsWith("7") ? "Bob" : "Cy"});
      } else if (path.equals("/contacts/7/photo")) {
        // The photo lookup for contact 7 returns an 8 by 6 PNG as its only column.
        c.addRow(new Object[] {png(8, 6)});
      } else if (args != null && args[0].equals("7")) {
        c.addRow(new Object[] {path.endsWith("phones") ? "555" : "bob@example.com"});
      }
      return c;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /**
   * The bitmap is blank; only its width and height matter here.
   */
  static byte[] png(int w, int h) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static String field(Activity activity, int id) {
    return ((EditText) activity.findViewById(id)).getText().toString();
  }

  private static Bitmap shownIcon(Activity activity) {
    // Works only while the icon view holds a bitmap drawable, as after a picture or contact photo;
    // a resource icon makes the cast fail.
    return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_friend_icon)).getDrawable()).getBitmap();
  }

  /**
   * Taps the icon area to open the source dialog, then taps list item which: 0 leads to the
   * document picker and 1 to the built-in icon grid, as the tests below expect.
   */
  private static void chooseIconSource(EditProfileActivity activity, int which) {
    click(activity, R.id.image_friend_layout);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    idle();
  }

  @Test
  public void okStoresTheEditedProfileAndTheMainPageShowsIt() {
    storeProfile("Ann", "123", "ann@example.com");
    MainActivity main = startMain();
    click(main, R.id.button_edit_profile);
    // Starts the editor from the intent the main page sent, as the system would.
    EditProfileActivity edit = start(EditProfileActivity.class, nextStarted(main));
    assertEquals("Ann", field(edit, R.id.editText_name));
    assertEquals("ann@example.com", field(edit, R.id.editText_mail_address));

    ((EditText) edit.findViewById(R.id.editText_name)).setText("Bea");
    ((EditText) edit.findViewById(R.id.editText_tel)).setText("456");
    click(edit, R.id.button_ok);
    assertTrue(edit.isFinishing());
    ProfileItem stored = new GetMyProfileUseCaseImpl().getMyProfile();
    assertEquals("Bea", stored.getName());
    assertEquals("456", stored.getTel());
    assertEquals("ann@example.com", stored.getMail());
    // The main page was never restarted, so the new name reached it while it kept running.
    assertEquals("Bea", ((android.widget.TextView) main.findViewById(R.id.text_profile_name)).getText().toString());
    assertEquals(1, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    assertEquals("Bea", app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getShortLabel());
    assertEquals(1, prefs("event_logs").getInt("save_profile", 0));
  }

  @Test
  public void cancelStoresNothing() {
    storeProfile("Ann", "123", "");
    EditProfileActivity edit = start(EditProfileActivity.class, null);
    ((EditText) edit.findViewById(R.id.editText_name)).setText("Bea");
    click(edit, R.id.button_cancel);
    assertTrue(edit.isFinishing());
    assertEquals("Ann", new GetMyProfileUseCaseImpl().getMyProfile().getName());
  }

  @Test
  public void aPickedContactFillsTheFields() {
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    // Granting the permission up front lets the address-book button go straight to the picker.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    EditProfileActivity edit = start(EditProfileActivity.class, null);
    click(edit, R.id.button_addressbook);
    Intent picker = nextStarted(edit);
    assertEquals(Intent.ACTION_PICK, picker.getAction());
    assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());

    // Delivers the picker's result as if contact 7 were chosen, which sends the use case's queries
    // to the stub provider.
    shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    assertEquals("Bob", field(edit, R.id.editText_name));
    assertEquals("555", field(edit, R.id.editText_tel));
    assertEquals("bob@example.com", field(edit, R.id.editText_mail_address));
    Bitmap photo = shownIcon(edit);
    // The 8 by 6 contact photo comes out square, as the round cut makes it.
    assertEquals(photo.getWidth(), photo.getHeight());
  }

  @Test
  public void aContactWithoutNumberMailOrPhotoGivesNulls() {
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    GetContactsDataUseCaseImpl contact = new GetContactsDataUseCaseImpl();
    contact.putContactData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8"), app);
    // Contact 8 has a contact row but no phone, e-mail or photo data, so only the name is set.
    assertEquals("Cy", contact.getName());
    assertNull(contact.getTel());
    assertNull(contact.getMail());
    assertNull(contact.getPhoto());
  }

  @Test
  public void withoutContactsPermissionItIsRequestedAndALastingDenialOpensSettings() {
    EditProfileActivity edit = start(EditProfileActivity.class, null);
    click(edit, R.id.button_addressbook);
    // Without a grant, the button requests READ_CONTACTS instead of opening the picker.
    assertEquals(Manifest.permission.READ_CONTACTS,
        shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
    // Empties the started-activity queue, so the next read sees only what the denial starts.
    nextStarted(edit);

    // Simulates the user refusing; 2 must match the request code the activity uses for this
    // request.
    edit.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_CONTACTS},
        new int[] {PackageManager.PERMISSION_DENIED});
    Intent settings = nextStarted(edit);
    // A denial here is expected to lead to the app's details screen in system settings.
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
  }

  @Test
  public void aChosenPictureShowsRoundAndIsStoredOnOk() {
    EditProfileActivity edit = start(EditProfileActivity.class, null);
    chooseIconSource(edit, 0);
    Intent picker = nextStarted(edit);
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    assertEquals("image/*", picker.getType());

    Uri image = Uri.parse("content://media/picked/1");
    // openInputStream on this URI now yields a 10 by 6 PNG, which the activity reads when the
    // result arrives.
    shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png(10, 6)));
    shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
    Bitmap shown = shownIcon(edit);
    // The wide picture is shown square after the round cut.
    assertEquals(shown.getWidth(), shown.getHeight());

    click(edit, R.id.button_ok);
    ProfileItem stored = new GetMyProfileUseCaseImpl().getMyProfile();
    assertNotNull(stored.getPhoto());
    // photoRes -1 makes the stored photo the picture that is displayed.
    assertEquals(-1, stored.getPhotoRes());
  }

  @Test
  public void aChosenBuiltInIconShowsAndIsStoredOnOk() {
    EditProfileActivity edit = start(EditProfileActivity.class, null);
    chooseIconSource(edit, 1);
    // The first GridView inside the latest dialog's decor view is the icon grid.
    GridView grid = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).get(0);
    grid.performItemClick(null, 4, 4);
    idle();
    assertEquals(R.drawable.icon_blue, shadowOf(((ImageView) edit.findViewById(R.id.image_friend_icon))
        .getDrawable()).getCreatedFromResId());
    // Picking an icon stores nothing by itself, so the default -1 is still what is read back.
    assertEquals(-1, new GetMyProfileUseCaseImpl().getMyProfile().getPhotoRes());

    click(edit, R.id.button_ok);
    assertEquals(4, new GetMyProfileUseCaseImpl().getMyProfile().getPhotoRes());
    // Choosing a built-in icon leaves no photo stored.
    assertNull(new GetMyProfileUseCaseImpl().getMyProfile().getPhoto());
  }

  @Test
  public void roundBitmapIsTheMiddleSquareClearedOutsideTheCircle() {
    // Example: a 6x4 bitmap gives a 4x4 result cut from columns 1 to 4 with radius 2. Corners
    // (0,0) and (3,3) lie 1.5 off centre on both axes, giving 4.5 > 4, so they clear. Pixels (1,1)
    // at 0.5 and (2,0) at 2.5 stay red.
    int[] red = new int[6 * 4];
    java.util.Arrays.fill(red, Color.RED);
    Bitmap round = new GetRoundBitmapUseCaseImpl().convert(Bitmap.createBitmap(red, 6, 4, Bitmap.Config.ARGB_8888));
    assertEquals(4, round.getWidth());
    assertEquals(4, round.getHeight());
    assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
    assertEquals(Color.TRANSPARENT, round.getPixel(3, 3));
    assertEquals(Color.RED, round.getPixel(1, 1));
    assertEquals(Color.RED, round.getPixel(2, 0));
  }
}
