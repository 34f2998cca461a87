/*
 * ShareApi subclass that only forwards context, app id and signature-check flag to its parent.
 */
package app.share;

import android.content.Context;

public final class WxShareApi extends ShareApi {
	public WxShareApi(Context context, String appId, boolean checkSignature) {
		super(context, appId, checkSignature);
	}
}
