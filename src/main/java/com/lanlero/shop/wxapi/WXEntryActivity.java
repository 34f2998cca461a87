package com.lanlero.shop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.share.ShareApi;
import app.share.ShareListener;
import app.share.sdk.core.api.ShareTarget;
import app.share.sdk.core.event.BasePage;
import app.share.sdk.core.event.ShareEvent;
import app.web.WechatShareHelper;

public class WXEntryActivity extends Activity implements ShareListener {
    public ShareTarget wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WechatShareHelper.getInstance().getWxApi();
        // A failure handling the launch intent is only printed; onNewIntent does not catch.
        try {
            ((ShareApi) wxApi).handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning this delivery rather than the launching one.
        setIntent(intent);
        ((ShareApi) wxApi).handleIntent(intent, this);
    }

    @Override
    public void onEvent(ShareEvent event) {
    }

    @Override
    public void onResponse(BasePage basePage) {
        WechatShareHelper.getInstance().handleResponse(basePage);
        // Closes this screen once the helper has the response.
        finish();
    }
}
