// Stand-in for the Umeng social SDK's share image (com.umeng.socialize.media.UMImage): keeps the
// image address; nothing is downloaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	private final String imageUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
