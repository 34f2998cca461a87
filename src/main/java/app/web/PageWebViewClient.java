/*
 * Drives the activity's loading UI from WebView page events. A page start shows the progress bar
 * and schedules a timeout task on the activity's handler, and a finish cancels it. Load errors or
 * a missing connection show the error view. Link navigation is handled here rather than by the
 * WebView.
 */
package app.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Checks;

import com.lanlero.shop.MainActivity;

public class PageWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public PageWebViewClient(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        MainActivity.getHandler(activity).removeCallbacks(MainActivity.getTimeoutTask(activity));
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // A start while offline shows the error view without scheduling a timeout or showing
        // progress.
        if (Checks.isNetworkConnected(activity.getApplicationContext())) {
            // Blanks content left over from a failed load before the new page renders.
            if (MainActivity.isLoadFailed(activity)) {
                MainActivity.getWebView(activity).clearView();
            }
            MainActivity.setErrorVisibleFor(activity, false);
            // If onPageFinished does not remove this task within 15 seconds, the timeout task
            // runs; progress starts at 10 so the bar shows something at once.
            MainActivity.getHandler(activity).postDelayed(MainActivity.getTimeoutTask(activity), 15000);
            MainActivity.getProgressBar(activity).setProgress(10);
            MainActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
            return;
        }
        MainActivity.setErrorVisibleFor(activity, true);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        MainActivity.setLoadState(activity, 2);
        webView.stopLoading();
        webView.clearView();
        MainActivity.setErrorVisibleFor(activity, true);
        MainActivity.getWebView(activity).stopLoading();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // A link equal to the URL already recorded as current goes back in history instead of
        // loading. Returning true on every path means the WebView never loads links by itself;
        // non-http(s) schemes are not opened but still become the current URL.
        if (MainActivity.getCurrentUrl(activity) != null && url != null && url.equals(MainActivity.getCurrentUrl(activity))) {
            MainActivity.getWebView(activity).goBack();
            return true;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        }
        MainActivity.setCurrentUrl(activity, url);
        return true;
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Any certificate error cancels the request, so such pages do not load.
        sslErrorHandler.cancel();
    }
}
