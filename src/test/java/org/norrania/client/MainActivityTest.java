/*
 * Drives MainActivity's WebView callbacks by hand under Robolectric, whose shadow WebView only
 * records calls such as loadUrl and reload. start() launches the activity through Launch.startApp,
 * so each test begins after the update check has settled, and fetches the client installed in
 * onCreate. Each test then calls a callback directly and checks the views or the recorded calls;
 * request builds the WebResourceRequest those callbacks take.
 */
package org.norrania.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;
  private WebView webView;
  private ShadowWebView shadowWebView;
  private WebViewClient client;

  @Before
  public void start() throws InterruptedException {
    activity = Launch.startApp();
    webView = activity.findViewById(R.id.webview);
    shadowWebView = shadowOf(webView);
    // This is the PanelClient from onCreate; the tests call its callbacks directly.
    client = shadowWebView.getWebViewClient();
  }

  @Test
  public void startsOnThePanelWithJavaScript() {
    assertEquals(BuildConfig.PORTAL_URL, shadowWebView.getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
  }

  @Test
  public void progressBarFollowsTheLoadAndHidesAtTheEnd() {
    WebChromeClient chrome = shadowWebView.getWebChromeClient();
    ProgressBar bar = activity.findViewById(R.id.page_progress);
    // 40 and then 100 trace both branches of the visibility rule.
    chrome.onProgressChanged(webView, 40);
    assertEquals(40, bar.getProgress());
    assertEquals(View.VISIBLE, bar.getVisibility());
    chrome.onProgressChanged(webView, 100);
    assertEquals(View.GONE, bar.getVisibility());
  }

  @Test
  public void pullReloadsAndTheSpinnerStopsWhenThePageHasFinished() throws Exception {
    SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
    // Down at y=10, moves in 60-pixel steps down to 900, then up: a pull long enough for the
    // layout to start refreshing.
    long t = SystemClock.uptimeMillis();
    swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
    for (int y = 60; y <= 900; y += 60) {
      swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
    }
    swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    assertTrue(swipe.isRefreshing());
    // The listener is read from SwipeRefreshLayout's private mListener field and called directly,
    // so the reload is checked without waiting for the layout to deliver the callback; the test
    // depends on that field name.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    // One recorded reload shows the listener is webView::reload.
    assertEquals(1, shadowWebView.getReloadInvocations());
    // Finishing the page is what clears the spinner.
    client.onPageFinished(webView, BuildConfig.PORTAL_URL);
    assertFalse(swipe.isRefreshing());
  }

  @Test
  public void onlyAMainFrameErrorShowsTheOfflineScreenAndRetryReloads() {
    ViewGroup errorView = activity.findViewById(R.id.error_view);
    // The error argument is never read by the client, so the fake request alone decides: a
    // subframe failure leaves the screen hidden.
    client.onReceivedError(webView, request("https://vendor.example/logo.png", false), null);
    assertEquals(View.GONE, errorView.getVisibility());

    client.onReceivedError(webView, request(BuildConfig.PORTAL_URL, true), null);
    assertTrue(errorView.isShown());
    // Only the direct TextView children count, in layout order, so the expected list fixes both
    // which texts the layout has and their order, the retry label last.
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < errorView.getChildCount(); i++) {
      if (errorView.getChildAt(i) instanceof TextView text) {
        texts.add(text.getText().toString());
      }
    }
    assertEquals(
        List.of(
            activity.getString(R.string.offline_kicker),
            activity.getString(R.string.offline_title),
            activity.getString(R.string.offline_message),
            activity.getString(R.string.retry)),
        texts);

    // performClick runs the retry listener: the screen hides and exactly one reload follows.
    activity.findViewById(R.id.retry_button).performClick();
    assertEquals(View.GONE, errorView.getVisibility());
    assertEquals(1, shadowWebView.getReloadInvocations());
  }

  @Test
  public void vendorLinksStayInTheAppAndOthersOpenInTheBrowser() {
    // False means the WebView loads the link itself, and no activity is started.
    assertFalse(
        client.shouldOverrideUrlLoading(
            webView, request("https://vendor.example/panel.html#x", true)));
    assertNull(shadowOf(activity).getNextStartedActivity());

    // True means the WebView cancels the load; the ACTION_VIEW intent is recorded by the shadow
    // activity, not launched.
    assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/", true)));
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://other.example/", browser.getDataString());
  }

  /** A request for {@code url} as the WebView would hand it to its client. */
  static WebResourceRequest request(String url, boolean mainFrame) {
    // The proxy answers getUrl with the parsed url and every other method with the boxed
    // mainFrame, so only getUrl and boolean methods such as isForMainFrame may be called on it.
    return (WebResourceRequest)
        Proxy.newProxyInstance(
            WebResourceRequest.class.getClassLoader(),
            new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) ->
                method.getName().equals("getUrl") ? Uri.parse(url) : (Object) mainFrame);
  }
}
