/*
 * Aborts a page load that ran too long: it stops and blanks the activity's web view when one
 * exists, then shows the error view and hides the progress bar.
 */
package app.web;

import android.view.View;

import com.lanlero.shop.MainActivity;

public class LoadTimeoutTask implements Runnable {

    public final MainActivity activity;

    public LoadTimeoutTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        if (MainActivity.getWebView(activity)!= null) {
            MainActivity.getWebView(activity).stopLoading();
            MainActivity.getWebView(activity).clearView();
        }
        MainActivity.setErrorVisibleFor(activity, true);
        MainActivity.getWebView(activity).stopLoading();
        MainActivity.getProgressBar(activity).setVisibility(View.GONE);
    }
}
