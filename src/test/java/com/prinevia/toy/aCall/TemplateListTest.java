/*
 * Robolectric tests for the SMS and mail template list and its editor. The list is seeded with
 * three defaults, and a tap on a row sends that template to the stored profile's number or address
 * through a chooser. In edit mode a tap instead opens EditTemplateActivity with the row's
 * "position", where the template can be changed, kept or deleted. Changes made in the editor
 * appear in the open list and remain after a restart.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.presentation.view.activity.EditTemplateActivity;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.junit.Test;

public class TemplateListTest extends AppTestBase {

  private static ListView list(MainActivity main) {
    return main.findViewById(R.id.list_template);
  }

  /**
   * Rows are TemplateItem values; in these tests type 0 is an SMS template and type 1 is a mail
   * template.
   */
  private static TemplateItem row(MainActivity main, int position) {
    return (TemplateItem) list(main).getAdapter().getItem(position);
  }

  /** Taps the row and returns the intent that the chooser it started carries. */
  private static Intent send(MainActivity main, int position) {
    // The row is sent through a chooser, so the actual SMS or mail intent is the EXTRA_INTENT
    // carried by the chooser.
    list(main).performItemClick(null, position, position);
    Intent chooser = nextStarted(main);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  private static EditTemplateActivity editor(Intent intent) {
    return start(EditTemplateActivity.class, intent);
  }

  private static void type(EditTemplateActivity editor, String subject, String body) {
    ((EditText) editor.findViewById(R.id.editText_subject)).setText(subject);
    ((EditText) editor.findViewById(R.id.editText_body)).setText(body);
  }

  private static String title(EditTemplateActivity editor) {
    return ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString();
  }

  @Test
  public void firstStartStoresAndShowsTheThreeDefaults() {
    MainActivity main = startMain();
    assertEquals(3, list(main).getCount());
    assertEquals(0, row(main, 0).type);
    assertEquals(app.getString(R.string.def_template_sms_msg), row(main, 0).subText);
    assertEquals(app.getString(R.string.def_template_mail_subject), row(main, 1).mainText);
    assertEquals(1, row(main, 2).type);

    // A second start still shows three rows, so the defaults are stored only once rather than
    // being added on every start.
    assertEquals(3, list(startMain()).getCount());
  }

  @Test
  public void tappingARowSendsItToTheProfilesContact() {
    storeProfile("Ann", "123", "ann@example.com");
    MainActivity main = startMain();
    Intent sms = send(main, 0);
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    // SMS goes to "sms:" plus the number, with the template text in sms_body; mail goes to
    // "mailto:" plus the address, with subject and body in the standard extras.
    assertEquals("sms:123", sms.getDataString());
    assertEquals(app.getString(R.string.def_template_sms_msg), sms.getStringExtra("sms_body"));

    Intent mail = send(main, 1);
    assertEquals("mailto:ann@example.com", mail.getDataString());
    assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals(app.getString(R.string.def_template_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(app.getString(R.string.def_template_mail_msg), mail.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals(1, prefs("event_logs").getInt("sms", 0));
    assertEquals(1, prefs("event_logs").getInt("mail", 0));
    // Each send raises its own sms or mail counter and also the shared MY_send_sms_or_mail
    // counter, which reaches 2 after one of each.
    assertEquals(2, prefs("event_logs").getInt("MY_send_sms_or_mail", 0));
  }

  @Test
  public void mailWithoutAnAddressStillGoesToAMailAppWithSubjectAndBody() {
    storeProfile("Ann", "123", "");
    Intent mail = send(startMain(), 1);
    // With no stored address the data is a bare "mailto:" and EXTRA_EMAIL is left out, so a mail
    // app is still offered with the subject and body filled in.
    assertEquals("mailto:", mail.getDataString());
    assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL));
    assertEquals(app.getString(R.string.def_template_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void aMailTemplateAddedInTheEditorIsListedAndSurvivesARestart() {
    storeProfile("Ann", "123", "ann@example.com");
    MainActivity main = startMain();
    ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
    click(main, R.id.fab_add);
    EditTemplateActivity editor = editor(nextStarted(main));
    // The editor title is the name and then the contact for the selected type: the number in SMS
    // mode, and the address once mail is chosen.
    assertEquals("Ann / 123", title(editor));
    // The subject field is hidden in SMS mode and shown in mail mode.
    assertTrue(editor.findViewById(R.id.editText_subject).getVisibility() != View.VISIBLE);

    click(editor, R.id.layout_mail);
    assertEquals("Ann / ann@example.com", title(editor));
    assertEquals(View.VISIBLE, editor.findViewById(R.id.editText_subject).getVisibility());
    type(editor, "Late", "Half an hour");
    click(editor, R.id.button_ok);
    assertTrue(editor.isFinishing());
    // OK finishes the editor, and the list in the already running MainActivity shows the new
    // fourth row at once.
    assertEquals(4, list(main).getCount());
    assertEquals("Late", row(main, 3).mainText);
    assertEquals(1, row(main, 3).type);

    MainActivity restarted = startMain();
    assertEquals(4, list(restarted).getCount());
    assertEquals("Half an hour", row(restarted, 3).subText);
  }

  @Test
  public void inEditModeARowOpensTheEditorToChangeDeleteOrKeepIt() {
    storeProfile("Hanna", "0891234", "hanna@example.org");
    MainActivity main = startMain();
    ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
    idle();
    assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit_mode));
    shadowOf(main).clickMenuItem(R.id.action_edit_mode);
    ListView list = list(main);
    // In edit mode each row's edit icon is visible, and a tap opens the editor instead of sending.
    assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_edit).getVisibility());

    list.performItemClick(null, 1, 1);
    Intent open = nextStarted(main);
    // The editor receives the tapped row's index in "position" and loads that template, including
    // its mail subject.
    assertEquals(1, open.getIntExtra("position", -1));
    EditTemplateActivity editor = editor(open);
    assertEquals("Hanna / hanna@example.org", title(editor));
    assertEquals(app.getString(R.string.def_template_mail_subject),
        ((EditText) editor.findViewById(R.id.editText_subject)).getText().toString());
    type(editor, "Changed", "Body");
    click(editor, R.id.button_ok);
    assertEquals("Changed", row(main, 1).mainText);
    assertEquals(3, list.getCount());

    // An editor started with position 1, as if from a row tap, is canceled, so the row keeps its
    // earlier change.
    editor = editor(new Intent().putExtra("position", 1));
    type(editor, "Dropped", "x");
    click(editor, R.id.button_cancel);
    assertEquals("Changed", row(main, 1).mainText);

    editor = editor(new Intent().putExtra("position", 0));
    assertEquals("Hanna / 0891234", title(editor));
    // Deleting row 0 shrinks the list from 3 to 2, and the changed mail row moves up to index 0.
    click(editor, R.id.layout_delete);
    assertEquals(2, list.getCount());
    assertEquals("Changed", row(main, 0).mainText);

    // A second click on the menu item leaves edit mode: the edit icon is GONE again and a tap goes
    // back to sending through a chooser.
    shadowOf(main).clickMenuItem(R.id.action_edit_mode);
    assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_edit).getVisibility());
    list.performItemClick(null, 0, 0);
    assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());
  }

  @Test
  public void aPositionOutsideTheListAddsANewEntry() {
    MainActivity main = startMain();
    // Position 7 is past the three stored rows, so the editor opens with an empty body, and OK
    // appends the template as row 3 instead of replacing one.
    EditTemplateActivity editor = editor(new Intent().putExtra("position", 7));
    assertEquals("", ((EditText) editor.findViewById(R.id.editText_body)).getText().toString());
    type(editor, "", "New");
    click(editor, R.id.button_ok);
    assertEquals(4, list(main).getCount());
    assertEquals("New", row(main, 3).subText);
  }
}
