/*
 * Hosts one web storefront in a portrait-locked activity and manages its loading, failure and
 * retry states. onCreate inflates the layout and calls initWebView. initWebView configures the
 * WebView, attaches the progress and page clients, and exposes ShareBridge to page scripts. It
 * then either shows the error view when offline or starts loading and arms a 15-second timeout.
 * Tapping the error view repeats the offline check and loads again. loadState, loadFailed,
 * currentUrl, the Handler and the views are also read and written through static accessors that
 * take the activity as an argument.
 */
package com.lanlero.shop;

import android.support.v7.app.AppCompatActivity;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.message.SendMessageReq;
import app.message.WebpageMessage;
import app.message.WebpageObject;
import app.share.sdk.core.api.ShareTarget;
import app.util.Checks;
import app.web.LoadTimeoutTask;
import app.web.PageWebViewClient;
import app.web.ProgressChromeClient;
import app.web.WechatShareHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Shown instead of the WebView when loading fails, and also the retry button, since this
     * activity is its click listener.
     */
    public View loadFailedView; //加载错误显示的view

    public String currentUrl;
    /**
     * Kept in step with the error view by setErrorVisible, and true while that view is shown.
     */
    public boolean loadFailed = false; //是否加载失败

    /**
     * An offline retry before any load attempt keeps 0; once a load has started, failures set 2.
     */
    public int loadState = 0; //页面加载状态: 0 初始, 1 加载中, 2 加载失败

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the activity (the
     * main thread), and the timeout task runs there.
     */
    public Handler handler = new Handler();
    /**
     * A single instance, so scheduleTimeout can cancel the pending copy before posting it again.
     */
    public Runnable loadTimeoutTask = new LoadTimeoutTask(this); //页面加载超时任务

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        initWebView();
    }

    /**
     * Must run after setContentView, since every view is looked up from the inflated layout.
     */
    public void initWebView() {
        webView = findViewById(R.id.webview);

        progressBar = findViewById(R.id.top_progressBar);
        loadFailedView = findViewById(R.id.loading_failed_retry);
        // Clicks arrive in onClick, which dispatches on the view id.
        loadFailedView.setOnClickListener(this);

        if (webView != null) {
            // setWebContentsDebuggingEnabled exists from API 19, and remote inspection is turned
            // on only when the build is debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setWebContentsDebuggingEnabled(
                        (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // 8 * 1024 * 1024 = 8388608 bytes, an 8 MiB cap for the application cache kept under
            // the app cache directory.
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            webSettings.setAllowFileAccess(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            webSettings.setDatabaseEnabled(true);

            webView.setWebChromeClient(new ProgressChromeClient(this));
            webView.setWebViewClient(new PageWebViewClient(this));

            // Page scripts reach ShareBridge as the global object weixin_share, for example
            // weixin_share.do_url_share(...).
            webView.addJavascriptInterface(new ShareBridge(), "weixin_share");
        }

        // When offline, shows the error view and hides the bar but leaves loadState at 0, so a
        // later retry can tell that no load was ever attempted.
        if (!Checks.isNetworkConnected(getApplicationContext())) {
            setErrorVisible(true);

            webView.stopLoading();
            progressBar.setVisibility(View.GONE);
            return;
        }

        String url = "https://store.example/app/index.php?i=3&c=entry&m=ewei_shopv2&do=mobile";
        if (!TextUtils.isEmpty(url)) {
            setErrorVisible(false);
            // Marks the page as loading, shows the progress bar and starts the 15-second timeout
            // window.
            webView.loadUrl(url);

            //页面加载中
            loadState = 1;
            progressBar.setVisibility(View.VISIBLE);

            //重置加载超时任务
            scheduleTimeout();
        } else {
            setErrorVisible(true);
        }

    }

    /**
     * The swapped views use INVISIBLE, not GONE, so the layout keeps their space. Hiding the error
     * never shows the progress bar, so callers must do that themselves.
     */
    public final void setErrorVisible(boolean visible) {
        if (visible) {
            loadFailed = true;
            loadFailedView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            loadFailed = false;
            loadFailedView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * WebView calls these methods on its own background thread, not on the UI thread.
     */
    public class ShareBridge {
        @JavascriptInterface
        public void do_url_share(String scene, String desc, String title, String url) {
            // Only the "wechat" scene is handled; any other value, or null, does nothing.
            if ("wechat".equals(scene)) {
                WechatShareHelper wshare = WechatShareHelper.getInstance();
                ShareTarget shareApi = wshare.getWxApi(); //微信分享的拓展接口
                if (!shareApi.isWxAppInstalled()) {
                    Toast.makeText(wshare.context, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty or null url sends nothing, and an empty desc or title is left unset on
                // the message.
                if (!TextUtils.isEmpty(url)) {
                    WebpageObject web = new WebpageObject();
                    web.webpageUrl = url;
                    WebpageMessage webpage = new WebpageMessage(web);

                    if (!TextUtils.isEmpty(desc)) {
                        webpage.description = desc;
                    }

                    if (!TextUtils.isEmpty(title)) {
                        webpage.title = title;
                    }

                    SendMessageReq sendMessageReq = new SendMessageReq();
                    // Made unique per call by clock time; for example, 1234 ms gives
                    // "webpage1234".
                    sendMessageReq.transaction = "webpage" + System.currentTimeMillis();
                    sendMessageReq.message = webpage;
                    // The target scene comes from the helper, not from the scene argument.
                    sendMessageReq.scene = wshare.scene;
                    shareApi.sendReq(sendMessageReq);
                }
            }
        }

        @JavascriptInterface
        public void do_mini_program_share(String userName, String path, String msgType) {
            // Passes all three arguments through unchanged.
            WechatShareHelper.getInstance().shareMiniProgram(userName, path, msgType);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the retry view is handled; other clicks are ignored.
        if (id == R.id.loading_failed_retry) { //加载失败重试
            if (!Checks.isNetworkConnected(getApplicationContext())) {
                setErrorVisible(true); progressBar.setVisibility(View.GONE);
                // If a load has been attempted (state 1 or 2), records the failure as 2; at state
                // 0 the state stays 0.
                if (loadState != 0) {
                    loadState = 2;
                }
                Toast.makeText(getApplicationContext(), "当前网络不可用.", Toast.LENGTH_SHORT).show();
                return;
            }
            setErrorVisible(false);
            webView.clearView();

            if (!Checks.isNetworkConnected(getApplicationContext())) {
                loadState = 2;
                setErrorVisible(true);
                webView.stopLoading();
                progressBar.setVisibility(View.GONE);
                return;
            }

            // An empty url means no page was ever loaded, for example after starting offline, so
            // the start page is loaded; otherwise the failed page is reloaded.
            if (TextUtils.isEmpty(webView.getUrl())) { //网页加载初始url
                webView.loadUrl("https://store.example/app/index.php?i=3&c=entry&m=ewei_shopv2&do=mobile");
            } else { //网页加载=>失败=>再次加载
                webView.reload();
            }

            // 显示加载提示
            setErrorVisible(false);
            progressBar.setVisibility(View.VISIBLE);
            loadState = 1;

            //重置加载超时任务
            scheduleTimeout();
        }
    }

    /**
    加载超时任务
     */
    public final void scheduleTimeout() {
        // Removing first keeps at most one pending task, and each call restarts the window. Calls
        // at 0 s and 10 s fire the task at 25 s, not 15 s.
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 15000L);
    }

    public static Runnable getTimeoutTask(MainActivity activity) {
        return activity.loadTimeoutTask;
    }

    public static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }

    public static WebView getWebView(MainActivity activity) {
        return activity.webView;
    }

    public static ProgressBar getProgressBar(MainActivity activity) {
        return activity.progressBar;
    }

    public static boolean isLoadFailed(MainActivity activity) {
        return activity.loadFailed;
    }

    public static void setErrorVisibleFor(MainActivity activity, boolean visible) {
        activity.setErrorVisible(visible);
    }

    public static String getCurrentUrl(MainActivity activity) {
        return activity.currentUrl;
    }

    /**
     * Returns the url just stored; setLoadState likewise returns the state it stores.
     */
    public static String setCurrentUrl(MainActivity activity, String url) {
        return activity.currentUrl = url;
    }

    public static int setLoadState(MainActivity activity, int state) {
        return activity.loadState = state;
    }
}
