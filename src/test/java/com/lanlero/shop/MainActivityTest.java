/*
 * Robolectric tests of MainActivity's store WebView: what start does online and offline, the retry
 * view, the load timeout driven by the paused main looper, and the PageWebViewClient and
 * ProgressChromeClient callbacks invoked by hand. Network state is faked through the shadow
 * ConnectivityManager before each activity is built, and the tests read the activity's loadState,
 * loadFailed and currentUrl fields to see its state.
 */
package com.lanlero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.web.PageWebViewClient;
import app.web.ProgressChromeClient;

/** Start, retry, load timeout, page and progress events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL that every successful start or first retry is expected to load.
     */
    static final String STORE = "https://store.example/app/index.php?i=3&c=entry&m=ewei_shopv2&do=mobile";

    static void setNetwork(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up installs a connected Wi-Fi NetworkInfo; down clears it to null, which
        // Checks.isNetworkConnected reads as disconnected.
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static MainActivity start(boolean online) {
        // The network must be set before setup, since the start itself decides whether to load.
        setNetwork(online);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle(long millis) {
        // Runs the tasks due within the given time on the paused main looper, advancing its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startOnlineLoadsStoreWithProgressAndTimeout() {
        MainActivity activity = start(true);
        ShadowWebView web = shadowOf(activity.webView);
        // IApplication.appContext must hold the application once the activity has started.
        assertSame(RuntimeEnvironment.getApplication(), IApplication.appContext);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getWebChromeClient() instanceof ProgressChromeClient);
        assertTrue(web.getWebViewClient() instanceof PageWebViewClient);
        assertTrue(web.getJavascriptInterface("weixin_share") instanceof MainActivity.ShareBridge);
        assertEquals(STORE, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, activity.loadFailedView.getVisibility());
        // loadState is 1 after a load starts, 0 after a failed offline retry and 2 after a page
        // error, as the tests below assert.
        assertEquals(1, activity.loadState);
        // A pending main-looper task means the load timeout is armed.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    @Test
    public void startOfflineShowsRetryAndLoadsNothing() {
        MainActivity activity = start(false);
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadFailedView.getVisibility());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(activity.loadFailed);
    }

    @Test
    public void retryOfflineToastsThenOnlineLoadsOrReloads() {
        // An offline retry only toasts; once online, the first click loads the store URL and a
        // later click reloads the page instead.
        MainActivity activity = start(false);
        activity.loadFailedView.performClick();
        assertEquals("当前网络不可用.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.loadFailed);
        assertEquals(0, activity.loadState);

        setNetwork(true);
        activity.loadFailedView.performClick();
        assertEquals(STORE, shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(activity.loadFailed);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(1, activity.loadState);

        activity.loadFailedView.performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void timeoutShowsErrorAfterFifteenSeconds() {
        MainActivity activity = start(true);
        // The timeout fires at the 15 s mark: nothing at 14000 ms, failure after 1000 ms more, and
        // the progress bar goes away.
        idle(14000);
        assertFalse(activity.loadFailed);
        idle(1000);
        assertTrue(activity.loadFailed);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void pageStartedAndFinishedArmAndCancelTimeout() {
        MainActivity activity = start(true);
        PageWebViewClient client = (PageWebViewClient) shadowOf(activity.webView).getWebViewClient();
        // The error view is shown first so the test sees onPageStarted clear loadFailed, clear the
        // view and reset progress to 10.
        activity.setErrorVisible(true);
        client.onPageStarted(activity.webView, STORE, null);
        assertFalse(activity.loadFailed);
        assertTrue(shadowOf(activity.webView).wasClearViewCalled());
        assertEquals(10, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.webView, STORE);
        // With the page finished, 20 s pass without failure, so finishing cancels the timeout.
        idle(20000);
        assertFalse(activity.loadFailed);

        setNetwork(false);
        // Starting a page while offline marks the load failed at once.
        client.onPageStarted(activity.webView, STORE, null);
        assertTrue(activity.loadFailed);
    }

    @Test
    public void pageErrorShowsRetry() {
        MainActivity activity = start(true);
        PageWebViewClient client = (PageWebViewClient) shadowOf(activity.webView).getWebViewClient();
        // A received error sets loadState 2 and shows the retry view.
        client.onReceivedError(activity.webView, -2, "failed", STORE);
        assertEquals(2, activity.loadState);
        assertTrue(activity.loadFailed);
    }

    @Test
    public void overrideLoadsHttpGoesBackOnSameUrlAndSkipsOtherSchemes() {
        MainActivity activity = start(true);
        PageWebViewClient client = (PageWebViewClient) shadowOf(activity.webView).getWebViewClient();
        String page = "http://store.example/item";
        // An http URL is loaded and recorded in currentUrl, and true is returned so the WebView
        // does not load it itself.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, page));
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(page, activity.currentUrl);

        shadowOf(activity.webView).setCanGoBack(true);
        // The same URL with back history goes back instead of loading again.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, page));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        // A non-http scheme is still taken and recorded in currentUrl but never loaded into the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:10086"));
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("tel:10086", activity.currentUrl);
    }

    @Test
    public void sslErrorCancels() {
        MainActivity activity = start(true);
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // The SslError argument is null, so the client must cancel without reading it.
        shadowOf(activity.webView).getWebViewClient().onReceivedSslError(activity.webView, handler, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void progressShowsValueAndHidesAtHundred() {
        MainActivity activity = start(true);
        ProgressChromeClient client = (ProgressChromeClient) shadowOf(activity.webView).getWebChromeClient();
        // 100 hides the bar; a later, lower value shows it again and sets the new progress.
        client.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        client.onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
    }
}
