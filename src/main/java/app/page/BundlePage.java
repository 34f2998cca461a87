/*
 * Page whose base state is initialized from an Android Bundle right after construction.
 */
package app.page;

import android.os.Bundle;

import app.base.BasePage;

public class BundlePage extends BasePage {
	public BundlePage(Bundle bundle) {
		super();
		super.initBundle(bundle);
	}
}
