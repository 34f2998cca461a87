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
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // Cancels the pending 15000 ms timeout for a load that completed.
        MainActivity.getHandler(activity).removeCallbacks(MainActivity.getTimeoutTask(activity));
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        // If this check fails, the error view is shown and no timeout or progress is started.
        if (Checks.isNetworkConnected(activity.getApplicationContext())) {
            // Clears content left over from a failed load before the new page draws.
            if (MainActivity.isLoadFailed(activity)) {
                MainActivity.getWebView(activity).clearView();
            }
            MainActivity.setErrorVisibleFor(activity, false);
            // Arms the load timeout. Progress starts at 10 so the bar is visible at once.
            MainActivity.getHandler(activity).postDelayed(MainActivity.getTimeoutTask(activity), 15000);
            MainActivity.getProgressBar(activity).setProgress(10);
            MainActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
            return;
        }
        MainActivity.setErrorVisibleFor(activity, true);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        super.onReceivedError(webView, i, str, str2);
        MainActivity.setLoadState(activity, 2);
        webView.stopLoading();
        webView.clearView();
        MainActivity.setErrorVisibleFor(activity, true);
        MainActivity.getWebView(activity).stopLoading();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // A request for the URL already marked current goes back in history instead of reloading.
        if (MainActivity.getCurrentUrl(activity) != null && str != null && str.equals(MainActivity.getCurrentUrl(activity))) {
            MainActivity.getWebView(activity).goBack();
            return true;
        }
        // Only http and https URLs are loaded. Other schemes are still recorded as current.
        // Returning true keeps WebView from loading any URL itself.
        if (str.startsWith("http://") || str.startsWith("https://")) {
            webView.loadUrl(str);
        }
        MainActivity.setCurrentUrl(activity, str);
        return true;
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The certificate error cancels the request, so that page never loads.
        sslErrorHandler.cancel();
    }
}
