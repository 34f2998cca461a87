/*
 * Mirrors WebView load progress on the activity's progress bar: values below 100 make the bar
 * visible and set its value, and 100 hides it.
 */
package app.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanlero.shop.MainActivity;

public class ProgressChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public ProgressChromeClient(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (newProgress == 100) {
            MainActivity.getProgressBar(activity).setVisibility(View.GONE);
        } else {
            // E.g. a report of 40 after the bar was hidden shows it again at 40.
            if (MainActivity.getProgressBar(activity).getVisibility() == View.GONE) {
                MainActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
            }
            MainActivity.getProgressBar(activity).setProgress(newProgress);
        }
        super.onProgressChanged(webView, newProgress);
    }
}
