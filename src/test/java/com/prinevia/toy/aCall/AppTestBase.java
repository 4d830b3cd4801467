/*
 * Gives each Robolectric test a clean start plus shared helpers. Before each test, the application
 * goes into MyApplicationImpl's static fields and EventBus's default instance is dropped. Tests
 * then start activities, store a profile, click views and search view trees, calling idle after
 * each step so work posted to the main looper has run.
 */
package com.prinevia.toy.aCall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Runs each test in a fresh app: the statics that outlive Robolectric's application are reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected Application app;

  @Before
  public void resetAppState() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Reflection writes the fields named instance and applicationContext, so renaming either one
    // makes every test fail in setup with NoSuchFieldException.
    setStatic(MyApplicationImpl.class, "instance", app);
    setStatic(MyApplicationImpl.class, "applicationContext", app);
    // With defaultInstance null, the next EventBus.getDefault() builds a new bus, so subscribers
    // left over from an earlier test get no events.
    setStatic(EventBus.class, "defaultInstance", null);
  }

  private static void setStatic(Class<?> c, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static <T extends Activity> T start(Class<T> c, Intent intent) {
    // setup() takes the activity through create, start, resume and visible, so its views exist
    // when the test continues.
    T activity = Robolectric.buildActivity(c, intent).setup().get();
    idle();
    return activity;
  }

  protected static MainActivity startMain() {
    return start(MainActivity.class, null);
  }

  protected static void storeProfile(String name, String tel, String mail) {
    // No photo and photoRes -1, so the pages show the default account icon.
    new SetMyProfileUseCaseImpl().setMyProfile(new ProfileItem(name, tel, mail, null, -1));
  }

  protected SharedPreferences prefs(String name) {
    return app.getSharedPreferences(name, 0);
  }

  protected static Intent nextStarted(Activity activity) {
    // Takes one intent off Robolectric's queue; a second call returns the next one, or null when
    // none is left.
    return shadowOf(activity).getNextStartedActivity();
  }

  protected static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  /** Every view of the class under root, depth first. */
  protected static <T> List<T> findAll(View root, Class<T> c) {
    List<T> found = new ArrayList<>();
    if (c.isInstance(root)) {
      found.add(c.cast(root));
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        found.addAll(findAll(((ViewGroup) root).getChildAt(i), c));
      }
    }
    return found;
  }

  protected static boolean showsText(View root, String text) {
    for (TextView v : findAll(root, TextView.class)) {
      // isShown also requires visible ancestors, so text inside a hidden parent does not count.
      if (v.isShown() && text.contentEquals(v.getText())) {
        return true;
      }
    }
    return false;
  }
}
