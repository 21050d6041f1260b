// Stand-in for the Umeng social SDK's QZone share content (com.umeng.socialize.media.QZoneShareContent):
// keeps what is set on it.
package com.umeng.socialize.media;

public class QZoneShareContent implements UMediaObject {
	private UMImage shareImage;
	private String title;
	private String targetUrl;
	private String shareContent;
	private String appWebSite;

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}
}
