/*
 * Hosts the web panel at BuildConfig.PORTAL_URL in a WebView with a page progress bar,
 * pull-to-refresh and an offline screen, and checks once per creation whether a newer build is
 * published. onCreate wires the views and callbacks, starts the load, then hands the version check
 * to a background thread, which reads the JSON answer and posts any dialog back to the main
 * thread. PanelClient keeps URLs under API_BASE_URL inside the WebView and sends every other link
 * to openInBrowser, which the update dialog's download button also uses. The four view fields are
 * set once in onCreate and shared by all the callbacks.
 */
package org.norrania.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
  private WebView webView;
  private ProgressBar pageProgress;
  private SwipeRefreshLayout swipeRefresh;
  private View errorView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setContentView must come before the findViewById calls, or they return null and the later
    // setup calls fail.
    setContentView(R.layout.activity_main);
    webView = findViewById(R.id.webview);
    pageProgress = findViewById(R.id.page_progress);
    swipeRefresh = findViewById(R.id.swipe_refresh);
    errorView = findViewById(R.id.error_view);

    // Both settings are off by default in a WebView: without them the page's scripts don't run and
    // DOM storage such as localStorage is unavailable.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.setWebViewClient(new PanelClient());
    webView.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100: a value of 40 keeps the bar visible, 100 hides it until
            // the next load reports a lower value.
            pageProgress.setProgress(newProgress);
            pageProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
          }
        });
    // The spinner this gesture shows is cleared in PanelClient.onPageFinished, not here.
    swipeRefresh.setOnRefreshListener(webView::reload);
    findViewById(R.id.retry_button)
        .setOnClickListener(
            v -> {
              // If the reload fails again, onReceivedError shows the offline screen anew.
              errorView.setVisibility(View.GONE);
              webView.reload();
            });
    webView.loadUrl(BuildConfig.PORTAL_URL);
    // Network I/O on the main thread throws NetworkOnMainThreadException, so the check runs on its
    // own thread; the name "update-check" is what Launch.startApp looks for to join it.
    new Thread(this::checkForUpdate, "update-check").start();
  }

  /** Off the main thread: offers the newer version that the vendor's server names, if any. */
  private void checkForUpdate() {
    try {
      HttpURLConnection connection =
          (HttpURLConnection) new URL(BuildConfig.CLIENT_VERSION_URL).openConnection();
      JSONObject latest;
      try (BufferedReader reader =
          new BufferedReader(
              new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
        // An HTTP error status such as 404 makes getInputStream throw an IOException, ending the
        // check silently in the catch below.
        latest = new JSONObject(reader.lines().collect(Collectors.joining()));
      } finally {
        connection.disconnect();
      }
      // Only a strictly greater versionCode leads to an offer: if VERSION_CODE were 2, an answer
      // of 3 shows the dialog and 2 does not. A missing key throws JSONException, so no dialog
      // either.
      if (latest.getInt("versionCode") > BuildConfig.VERSION_CODE) {
        // Both values are read on this thread, so a missing versionName or url abandons the offer
        // before anything reaches the UI.
        String versionName = latest.getString("versionName");
        String url = latest.getString("url");
        // The dialog must be built and shown on the main thread; the "later" button has no
        // listener and only dismisses it.
        runOnUiThread(
            () ->
                new AlertDialog.Builder(this)
                    .setTitle(R.string.update_title)
                    .setMessage(getString(R.string.update_message, versionName))
                    .setPositiveButton(
                        R.string.update_download, (dialog, which) -> openInBrowser(url))
                    .setNegativeButton(R.string.update_later, null)
                    .show());
      }
    } catch (IOException | JSONException e) {
      // No answer, or no version in it: the app goes on as it is.
    }
  }

  private void openInBrowser(String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private class PanelClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      String url = request.getUrl().toString();
      // A plain prefix match on the whole URL: a URL with a fragment or query under API_BASE_URL
      // still stays, returning false so the WebView loads it; anything else goes to the browser
      // and true cancels the WebView's own load.
      if (url.startsWith(BuildConfig.API_BASE_URL)) {
        return false;
      }
      openInBrowser(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Runs after every finished load, including the first, which never set the spinner.
      swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onReceivedError(
        WebView view, WebResourceRequest request, WebResourceError error) {
      // A failed subresource such as an image is ignored; only a main-frame failure covers the
      // page, and the screen stays until retry hides it.
      if (request.isForMainFrame()) {
        errorView.setVisibility(View.VISIBLE);
      }
    }
  }
}
