/*
 * Share request carrying a webpage message and an integer scene.
 */
package app.message;

import app.base.ShareEvent;

public class SendMessageReq extends ShareEvent {
	public WebpageMessage message;
	public int scene;
}
