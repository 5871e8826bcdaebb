/*
 * Checks the update offer from answer to dialog: each case writes its own client-version.json into
 * a fresh temporary folder, has VendorServer serve it, launches MainActivity through
 * Launch.startApp and reads the dialog that follows, or its absence. serve is called again for
 * each answer, so cases within one test never share files.
 */
package org.norrania.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import example.VendorServer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
  @Rule public TemporaryFolder vendor = new TemporaryFolder();

  /** Has the stand-in answer the version check with {@code json}, or with 404 where it is null. */
  private void serve(String json) throws Exception {
    // newFolder returns a new folder on each call, so the loop's cases start empty; with json null
    // the file is never written and the request gets a 404.
    Path root = vendor.newFolder().toPath();
    Files.createDirectory(root.resolve("app"));
    if (json != null) {
      Files.writeString(root.resolve("app/client-version.json"), json);
    }
    VendorServer.serve(root);
  }

  @Test
  public void aNewerVersionIsOfferedAndDownloadOpensItInTheBrowser() throws Exception {
    serve("{\"versionCode\": 3, \"versionName\": \"1.0.2\","
        + " \"url\": \"https://vendor.example/app/client.apk\"}");
    MainActivity activity = Launch.startApp();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.update_title), shadowOf(dialog).getTitle());
    // The message is checked with versionName substituted into update_message.
    assertEquals(
        activity.getString(R.string.update_message, "1.0.2"), shadowOf(dialog).getMessage());
    assertEquals(activity.getString(R.string.update_later),
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    assertEquals(activity.getString(R.string.update_download),
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

    // The click runs openInBrowser with the answer's url; idling the looper lets queued
    // main-thread work finish before the intent is read.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://vendor.example/app/client.apk", browser.getDataString());
  }

  @Test
  public void noDialogForTheSameVersionBrokenJsonOrNoAnswer() throws Exception {
    String sameVersion = "{\"versionCode\": 2, \"versionName\": \"1.0.1\", \"url\": \"x\"}";
    // Three answers that must not offer anything: a versionCode that is not greater, a body that
    // isn't JSON and so throws JSONException, and a missing file whose 404 throws IOException.
    for (String json : new String[] {sameVersion, "<html>", null}) {
      serve(json);
      MainActivity activity = Launch.startApp();
      // The json string names the failing case in the assertion message, null for the missing
      // file.
      assertNull(json, ShadowAlertDialog.getLatestAlertDialog());
      // Each case must also leave the activity running.
      assertFalse(activity.isFinishing());
    }
  }
}
