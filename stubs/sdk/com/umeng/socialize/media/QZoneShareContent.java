// Stand-in for the Umeng social SDK's QZone share content (com.umeng.socialize.media.QZoneShareContent):
// nothing is shared here, so what is set on it is not kept.
package com.umeng.socialize.media;

public class QZoneShareContent implements UMediaObject {
	public void setShareImage(UMImage image) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareContent(String content) {
	}

	public void setAppWebSite(String url) {
	}
}
