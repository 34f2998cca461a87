/*
 * Share operations ShareApi implements: install check, sending a request and routing a response
 * intent.
 */
package app.share.sdk.core.api;

import android.content.Intent;

import app.message.SendMessageReq;
import app.share.ShareListener;

public interface ShareTarget {
	boolean isWxAppInstalled();
	boolean sendReq(SendMessageReq req);
	boolean handleIntent(Intent intent, ShareListener listener);
}
