/*
 * The start of the app under Robolectric, its host here: not a test. It starts the vendor's
 * stand-in on stubs/vendor.example, builds MainActivity as Android would, waits for the update
 * check and prints what the screen shows. Run it with `mvn -q test -Dtest=Launch`.
 */
package org.norrania.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import example.VendorServer;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void start() throws Exception {
    // The files are served before the activity exists, so its update check already reaches them.
    VendorServer.serve(Path.of("stubs/vendor.example"));
    MainActivity activity = startApp();
    print(activity.getWindow().getDecorView());
    // This is null when no update was offered, and the dialog line is skipped.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": \""
          + shadowOf(dialog).getMessage() + "\" ["
          + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
          + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
    }
  }

  /** Builds MainActivity as Android would, and waits until its update check has answered. */
  static MainActivity startApp() throws InterruptedException {
    // An exception on the update thread would otherwise only end that thread; caught here, it
    // becomes an AssertionError after the join below.
    Throwable[] crash = new Throwable[1];
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
    // setup() drives create, start and resume, so onCreate has already started the update thread
    // when it returns.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Joining by thread name waits for the network read and parse to finish, but a dialog the
    // check posted still waits in the main looper's queue.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("update-check")) {
        thread.join();
      }
    }
    if (crash[0] != null) {
      throw new AssertionError("the app crashed", crash[0]);
    }
    // Idling the main looper runs the task queued by runOnUiThread, so any dialog is already
    // showing when startApp returns.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static void print(View view) {
    // Only views whose ids carry the app's resource package 0x7f in the top byte get a line, so
    // framework-made decor views are skipped.
    if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
      String name = view.getResources().getResourceEntryName(view.getId());
      // isShown also checks the ancestors, and a hidden view's children are never visited.
      if (!view.isShown()) {
        System.out.println(name + ": not shown");
        return;
      }
      // A WebView prints the URL last handed to loadUrl, a TextView (buttons included) its text,
      // any other view only its name.
      String shows = view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl()
          : view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
      System.out.println(name + shows);
    }
    // Groups without an app id are still descended into, so their named children get listed.
    if (view instanceof ViewGroup && view.isShown()) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
