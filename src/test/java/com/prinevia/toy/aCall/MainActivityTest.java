/*
 * Robolectric tests for MainActivity's shell: its two tabs, the add button that only the template
 * page shows, and the calls that the main view makes on the toolbar, the menu and the window. They
 * also check that a MyProfieChangedEvent posted on the default EventBus reaches the activity.
 */
package com.prinevia.toy.aCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prinevia.toy.aCall.domain.eventbus.MyProfieChangedEvent;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.activity.EditTemplateActivity;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

  @Test
  public void startShowsBothTabsAndTheAddButtonOnlyOnTheTemplatePage() {
    // The test application is MyApplicationImpl, and getMyContext on a fresh instance returns that
    // same application.
    assertTrue(app instanceof MyApplicationImpl);
    MainActivity activity = startMain();
    assertEquals(app, new MyApplicationImpl().getMyContext());

    TabLayout tabs = activity.findViewById(R.id.tabs);
    assertEquals(2, tabs.getTabCount());
    assertEquals(app.getString(R.string.label_main_view), tabs.getTabAt(0).getText());
    assertEquals(app.getString(R.string.label_sms_and_mail), tabs.getTabAt(1).getText());
    View fab = activity.findViewById(R.id.fab_add);
    // On the first page the add button is hidden; it becomes visible only after the pager moves to
    // page 1.
    assertTrue(fab.getVisibility() != View.VISIBLE);

    ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
    idle();
    assertEquals(View.VISIBLE, fab.getVisibility());
    click(activity, R.id.fab_add);
    Intent started = nextStarted(activity);
    assertEquals(EditTemplateActivity.class.getName(), started.getComponent().getClassName());
    // A new template is opened without a "position" extra; TemplateListTest shows that an editor
    // started this way adds an entry.
    assertTrue(!started.hasExtra("position"));

    ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(0);
    idle();
    assertTrue(fab.getVisibility() != View.VISIBLE);
  }

  @Test
  public void mainViewCallsReachTheToolbarAndTheWindow() {
    MainActivity activity = startMain();
    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    activity.showNameAtToolbar("Ann");
    assertEquals("Ann", toolbar.getTitle());
    // An empty name puts app_title in the toolbar instead of an empty title.
    activity.showNameAtToolbar("");
    assertEquals(app.getString(R.string.app_title), toolbar.getTitle());

    activity.refreshMenu(R.menu.menu_template_list);
    // Inflating the same menu twice still leaves one item, so refreshMenu replaces the menu rather
    // than adding to it.
    activity.refreshMenu(R.menu.menu_template_list);
    assertEquals(1, toolbar.getMenu().size());

    EventBus.getDefault().post(new MyProfieChangedEvent());
    // The event is handled on the main looper, so idle must run before the toast can be seen.
    idle();
    assertTrue(ShadowToast.showedToast("MyProfileChangdEvent thrownd."));

    activity.closeApp();
    assertTrue(activity.isFinishing());
  }
}
