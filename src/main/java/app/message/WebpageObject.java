/*
 * Plain target fields, URL, userName, path and miniprogramType, that sendReq copies into Intent
 * extras.
 */
package app.message;

public class WebpageObject {
	public String webpageUrl;
	public String userName;
	public String path;
	public int miniprogramType;
}
