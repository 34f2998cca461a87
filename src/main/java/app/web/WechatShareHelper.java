/*
 * Provides one shared helper, through getInstance, that sends mini-program share requests to the
 * client in package com.tencent.mm and reports the outcome as a toast. getWxApi lazily creates the
 * share api, checks the client's signature and broadcasts a registration message. shareMiniProgram
 * builds a message with the launcher icon as a PNG thumbnail and sends it through that api.
 * onPageEvent maps the returned error code to a success, cancel or failure message.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.base.BasePage;
import app.base.ShareEvent;
import app.message.SendMessageReq;
import app.message.WebpageMessage;
import app.message.WebpageObject;
import app.share.ShareApi;
import app.share.ShareListener;
import app.share.WxShareApi;
import app.share.sdk.core.api.ShareTarget;
import app.util.Checks;

import com.lanlero.shop.IApplication;
import com.lanlero.shop.R;

import java.io.ByteArrayOutputStream;

public class WechatShareHelper implements ShareListener {

    /**
     * Read once, when the singleton is created; that value serves all toasts, drawables and the
     * share api.
     */
    public Context context = IApplication.appContext;
    public ShareTarget wxApi;
    /**
     * Passed unchanged as the scene of every share request; 0 unless a caller changes it.
     */
    public int scene = 0;
    public static WechatShareHelper instance;

    @Override
    public void onShareEvent(ShareEvent event) {

    }

    @Override
    public void onPageEvent(BasePage resp) {
        // Failure is the default message and only 0 and -2 pick another, so -5, -4 and unknown
        // codes all toast the failure text and differ only in their log line.
        int result = R.string.wx_share_fail;
        switch (resp.errCode) {
            case -5:
                Log.d("ShareLog", "Wechat share unsupported!");
                break;
            case -4:
                Log.d("ShareLog", "Wechat share denied!");
                break;
            case -2:
                result = R.string.wx_share_cancel;
                Log.d("ShareLog", "Wechat share canceled!");
                break;
            case 0:
                result = R.string.wx_share_success;
                Log.d("ShareLog", "Wechat share success!");
                break;
            default:
                Log.d("ShareLog", "Wechat share failed unknown reason!");
                break;
        }
        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
    }

    public ShareTarget getWxApi() {
        // wxApi is assigned before the detached and signature checks, so registration is attempted
        // only on the first call; later calls return the same object even if registration failed
        // or threw.
        if (wxApi == null) {
            Log.d("MicroMsg.PaySdk.WXFactory",
                    "createWXAPI, appId = " + "YOUR_WECHAT_APP_ID" + ", checkSignature = " + false);
            wxApi = new WxShareApi(context, "YOUR_WECHAT_APP_ID", false);
            ShareApi apiImpl = (ShareApi) wxApi;
            if (apiImpl.detached) {
                throw new IllegalStateException("registerApp fail, WXMsgImpl has been detached");
            }
            // A failed signature check only logs an error: no registration is sent, yet the api is
            // still returned and used.
            if (!Checks.isSignatureValid(apiImpl.context, "com.tencent.mm", apiImpl.checkSignature)) {
                Log.e("MicroMsg.SDK.WXApiImplV10", "register app failed for wechat app signature check failed");
            } else {
                Log.d("MicroMsg.SDK.WXApiImplV10",
                        "registerApp, appId = " + "YOUR_WECHAT_APP_ID");
                apiImpl.appId = "YOUR_WECHAT_APP_ID";
                Log.d("MicroMsg.SDK.WXApiImplV10",
                        "registerApp, appId = " + "YOUR_WECHAT_APP_ID");
                apiImpl.appId = "YOUR_WECHAT_APP_ID";
                Log.d("MicroMsg.SDK.WXApiImplV10", "register app " + apiImpl.context.getPackageName());
                String content = "weixin://registerapp?appid=" + apiImpl.appId;
                Context senderContext = apiImpl.context;
                // Without a context nothing is sent.
                if (senderContext == null) {
                    Log.e("MicroMsg.SDK.MMessage", "send fail, invalid argument");
                } else if (!TextUtils.isEmpty("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER")) {
                    // Registers the app with the WeChat client through a broadcast
                    String permission;
                    // The broadcast reaches only receivers holding the client's MM_MESSAGE
                    // permission.
                    if (!TextUtils.isEmpty("com.tencent.mm")) {
                        permission = "com.tencent.mm" + ".permission.MM_MESSAGE";
                    } else {
                        permission = null;
                    }
                    Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER");
                    String packageName = senderContext.getPackageName();
                    intent.putExtra("_mmessage_sdkVersion", 620953856);
                    intent.putExtra("_mmessage_appPackage", packageName);
                    intent.putExtra("_mmessage_content", content);
                    intent.putExtra("_mmessage_support_content_type", 0L);
                    // The checksum is computed over the content, the SDK version number and the
                    // sending package, the same values placed in the extras.
                    intent.putExtra("_mmessage_checksum", Checks.checksum(content, 620953856, packageName));
                    senderContext.sendBroadcast(intent, permission);
                    Log.d("MicroMsg.SDK.MMessage", "send mm message, intent=" + intent + ", perm=" + permission);
                } else {
                    Log.e("MicroMsg.SDK.MMessage", "send fail, action is null");
                }
            }
        }
        return wxApi;
    }

    public void shareMiniProgram(String title, String description, String url) {
        // The web URL is a fixed shop page, while the caller's url becomes the mini-program path.
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.webpageUrl = "https://shop.example//app/index.php?i=3&c=entry&m=ewei_shopv2&do=mobile&r=account.agent.index";
        webpageObject.userName = "YOUR_MINI_PROGRAM_ID";
        webpageObject.path = url;
        webpageObject.miniprogramType = 2;
        WebpageMessage webpageMessage = new WebpageMessage(webpageObject);
        webpageMessage.title = title;
        webpageMessage.description = description;
        Drawable loadIcon = context.getResources().getDrawable(R.mipmap.ic_launcher);
        // Renders the launcher icon at its intrinsic size, with an alpha channel unless the icon
        // is opaque; Bitmap.createBitmap throws if that size is not positive, e.g. a drawable
        // reporting -1.
        Bitmap bitmap = Bitmap.createBitmap(loadIcon.getIntrinsicWidth(), loadIcon.getIntrinsicHeight(), loadIcon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        loadIcon.setBounds(0, 0, loadIcon.getIntrinsicWidth(), loadIcon.getIntrinsicHeight());
        loadIcon.draw(canvas);
        // The width*height*4 capacity is only an initial buffer size. PNG is lossless, so the
        // quality of 100 has no effect.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        webpageMessage.thumbData = byteArrayOutputStream.toByteArray();
        SendMessageReq sendMessageReq = new SendMessageReq();
        // The timestamp suffix gives each request its own transaction id.
        sendMessageReq.transaction = "mini_program" + System.currentTimeMillis();
        sendMessageReq.message = webpageMessage;
        sendMessageReq.scene = scene;
        // Sending goes through getWxApi, so the first share also triggers registration.
        getWxApi().sendReq(sendMessageReq);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WechatShareHelper getInstance() {
        if (instance == null) {
            instance = new WechatShareHelper();
        }
        return instance;
    }
}
