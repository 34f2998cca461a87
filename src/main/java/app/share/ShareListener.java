/*
 * Callback interface receiving share events and page events that carry a BasePage.
 */
package app.share;

import app.base.BasePage;
import app.base.ShareEvent;

public interface ShareListener {
	void onShareEvent(ShareEvent event);
	void onPageEvent(BasePage basePage);
}
