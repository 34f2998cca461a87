/*
 * Title, description and thumbnail bytes wrapped around the WebpageObject given at construction.
 */
package app.message;

public class WebpageMessage {
	public WebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WebpageMessage(WebpageObject object) {
		mediaObject = object;
	}
}
