/*
 * Hands each intent this activity receives to the share target from the WechatShareHelper
 * singleton, with the activity as listener, and closes once that listener gets a page event, after
 * forwarding it to the helper.
 */
package com.lanlero.shop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.share.ShareListener;
import app.share.sdk.core.api.ShareTarget;
import app.base.BasePage;
import app.base.ShareEvent;
import app.web.WechatShareHelper;

public class WXEntryActivity extends Activity implements ShareListener {
    public ShareTarget wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WechatShareHelper.getInstance().getWxApi();
        try {
            // Exceptions from handling the launch intent are only printed, so the activity stays
            // open.
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the stored intent so later getIntent calls return this one.
        setIntent(intent);
        // Unlike onCreate, exceptions here are not caught.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onShareEvent(ShareEvent event) {
    }

    @Override
    public void onPageEvent(BasePage basePage) {
        WechatShareHelper.getInstance().onPageEvent(basePage);
        // Closes only after the helper has received the event.
        finish();
    }
}
