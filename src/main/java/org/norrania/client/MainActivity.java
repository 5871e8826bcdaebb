package org.norrania.client;

import android.app.Activity;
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

public class MainActivity extends Activity {
  private WebView webView;
  private ProgressBar pageProgress;
  private SwipeRefreshLayout swipeRefresh;
  private View errorView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    webView = findViewById(R.id.webview);
    pageProgress = findViewById(R.id.page_progress);
    swipeRefresh = findViewById(R.id.swipe_refresh);
    errorView = findViewById(R.id.error_view);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.setWebViewClient(new PanelClient());
    webView.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
            pageProgress.setProgress(newProgress);
            pageProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
          }
        });
    swipeRefresh.setOnRefreshListener(webView::reload);
    findViewById(R.id.retry_button)
        .setOnClickListener(
            v -> {
              errorView.setVisibility(View.GONE);
              webView.reload();
            });
    webView.loadUrl(BuildConfig.PORTAL_URL);
  }

  private void openInBrowser(String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private class PanelClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      String url = request.getUrl().toString();
      if (url.startsWith(BuildConfig.API_BASE_URL)) {
        return false;
      }
      openInBrowser(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onReceivedError(
        WebView view, WebResourceRequest request, WebResourceError error) {
      if (request.isForMainFrame()) {
        errorView.setVisibility(View.VISIBLE);
      }
    }
  }
}
