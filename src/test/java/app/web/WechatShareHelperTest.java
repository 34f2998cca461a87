/*
 * Robolectric tests of WeChat sharing as the web page would trigger it, through the bridge object
 * MainActivity registers on its WebView. Package installs, started activities, broadcasts and
 * toasts are read from Robolectric shadows, and WXEntryActivity is started with a crafted answer
 * intent to check the toast chosen by errCode.
 */
package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanlero.shop.MainActivity;
import com.lanlero.shop.R;
import com.lanlero.shop.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.List;

/** Webpage and mini program shares, registration and WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class WechatShareHelperTest {
    Application app;
    MainActivity.ShareBridge bridge;

    @Before
    public void startApp() {
        // The helper is a process-wide singleton; each test has a new application.
        WechatShareHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is fetched by the name the page's script would use.
        bridge = (MainActivity.ShareBridge) shadowOf(activity.webView).getJavascriptInterface("weixin_share");
    }

    void installWeChat() {
        // A bare PackageInfo is enough for the installed check, which only needs getPackageInfo to
        // succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void urlShareWithoutWeChatToasts() {
        bridge.do_url_share("wechat", "desc", "title", "https://store.example/item");
        assertEquals(app.getString(R.string.wx_not_installed), ShadowToast.getTextOfLatestToast());
        // No started activity means the missing app stops the share before any Intent is sent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void urlShareReachesWeChat() {
        installWeChat();
        bridge.do_url_share("wechat", "desc", "title", "https://store.example/item");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("https://store.example/item", intent.getStringExtra("webpageUrl"));
        assertEquals("title", intent.getStringExtra("title"));
        assertEquals("desc", intent.getStringExtra("description"));
        // Checks the extras sendReq copies from the request; scene 0 is what the wechat target
        // maps to here, and the transaction is prefixed with webpage.
        assertEquals(0, intent.getIntExtra("scene", -1));
        assertTrue(intent.getStringExtra("transaction").startsWith("webpage"));
    }

    @Test
    public void urlShareSendsNothingForEmptyUrlOrOtherScene() {
        installWeChat();
        // An empty URL and an unhandled scene name each return silently: no activity is started
        // and no toast is shown.
        bridge.do_url_share("wechat", "desc", "title", "");
        bridge.do_url_share("timeline", "desc", "title", "https://store.example/item");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void miniProgramShareSendsIconThumbnail() {
        installWeChat();
        bridge.do_mini_program_share("标题", "描述", "pages/index/index");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        // This share fills userName, path and miniprogramType on the media object, with type 2
        // asserted.
        assertEquals("YOUR_MINI_PROGRAM_ID", intent.getStringExtra("userName"));
        assertEquals("pages/index/index", intent.getStringExtra("path"));
        assertEquals("标题", intent.getStringExtra("title"));
        assertEquals(2, intent.getIntExtra("miniprogramType", 0));
        byte[] thumb = intent.getByteArrayExtra("thumbData");
        // Bytes 1 to 3 spelling PNG match the PNG file signature, so the thumbnail is PNG-encoded;
        // the length check keeps those reads in range.
        assertTrue(thumb.length > 8);
        assertEquals('P', thumb[1]);
        assertEquals('N', thumb[2]);
        assertEquals('G', thumb[3]);
    }

    @Test
    public void firstGetWxApiRegistersOnce() throws Exception {
        WechatShareHelper helper = WechatShareHelper.getInstance();
        // Two getWxApi calls return one object and leave exactly one broadcast, so registration
        // happens only on the first call.
        assertSame(helper.getWxApi(), helper.getWxApi());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent intent = broadcasts.get(0);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", intent.getAction());
        String content = "weixin://registerapp?appid=YOUR_WECHAT_APP_ID";
        assertEquals(content, intent.getStringExtra("_mmessage_content"));
        // Recomputes the checksum the way Checks.checksum does: content, then the number, then the
        // package name, hashed as UTF-8 with MD5.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((content + 620953856 + "com.lanlero.shop").getBytes("UTF-8"));
        assertArrayEquals(md5, intent.getByteArrayExtra("_mmessage_checksum"));
    }

    @Test
    public void weChatAnswerToastsByErrCodeAndCloses() {
        // Parallel arrays: answer code n must produce toast text n, and each answer finishes its
        // activity.
        int[] codes = {0, -2, -4};
        int[] texts = {R.string.wx_share_success, R.string.wx_share_cancel, R.string.wx_share_fail};
        for (int n = 0; n < codes.length; n++) {
            Intent answer = new Intent(app, WXEntryActivity.class).putExtra("errCode", codes[n]);
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            assertEquals(app.getString(texts[n]), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        // An intent without errCode, which ShareApi.handleIntent declines, must leave the activity
        // open.
        ActivityController<WXEntryActivity> other = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class)).setup();
        assertFalse(other.get().isFinishing());
    }
}
