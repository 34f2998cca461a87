/*
 * Reads errCode from a Bundle; getInt yields 0, success, when the key is absent.
 */
package app.base;

import android.os.Bundle;

/**
 * A response from WeChat; errCode 0 is success.
 */
public class BasePage {
	public int errCode;

	public void initBundle(Bundle bundle) {
		errCode = bundle.getInt("errCode");
	}
}
