/*
 * The start of the app under Robolectric, its host here: not a test. It builds MainActivity as
 * Android would and prints what the screen shows. Run it with `mvn -q test -Dtest=Launch`.
 */
package org.norrania.client;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
      String name = view.getResources().getResourceEntryName(view.getId());
      if (!view.isShown()) {
        System.out.println(name + ": not shown");
        return;
      }
      String shows = view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl()
          : view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
      System.out.println(name + shows);
    }
    if (view instanceof ViewGroup && view.isShown()) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
