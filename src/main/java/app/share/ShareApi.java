/*
 * Implements ShareTarget over plain Intents. isWxAppInstalled probes the package manager; sendReq
 * flattens a SendMessageReq, its message and its media object into extras and starts WeChat's
 * package; handleIntent turns a returned intent carrying an errCode extra into a BundlePage for
 * the listener. The constructor only stores its arguments.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.message.SendMessageReq;
import app.message.WebpageObject;
import app.page.BundlePage;
import app.share.sdk.core.api.ShareTarget;

/**
 * Talks to the WeChat app (package com.tencent.mm) through Intents.
 */
public class ShareApi implements ShareTarget {
	public Context context;
	public String appId;
	public boolean checkSignature;
	public boolean detached;

	public ShareApi(Context context, String appId, boolean checkSignature) {
		this.context = context;
		this.appId = appId;
		this.checkSignature = checkSignature;
	}

	@Override
	public boolean isWxAppInstalled() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means it is installed; flags 0 ask for no extra data.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	/**
	 * Starts WeChat with the request's fields as extras.
	 */
	@Override
	public boolean sendReq(SendMessageReq req) {
		// req.message and its mediaObject must be non-null, or this throws NullPointerException
		// before any Intent is built.
		WebpageObject object = req.message.mediaObject;
		Intent intent = new Intent();
		intent.setPackage("com.tencent.mm");
		intent.putExtra("transaction", req.transaction);
		intent.putExtra("scene", req.scene);
		intent.putExtra("title", req.message.title);
		intent.putExtra("description", req.message.description);
		intent.putExtra("thumbData", req.message.thumbData);
		intent.putExtra("webpageUrl", object.webpageUrl);
		intent.putExtra("userName", object.userName);
		intent.putExtra("path", object.path);
		intent.putExtra("miniprogramType", object.miniprogramType);
		// Needed when context is not an Activity, since starting an activity from such a context
		// without a new task can throw.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * A response (extras holding errCode) goes to the listener; anything else is not handled.
	 */
	@Override
	public boolean handleIntent(Intent intent, ShareListener listener) {
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey("errCode")) {
			return false;
		}
		listener.onPageEvent(new BundlePage(extras));
		return true;
	}
}
