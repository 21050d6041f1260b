// Stand-in for the Umeng social SDK's share image (com.umeng.socialize.media.UMImage): nothing is
// shared or downloaded here.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	public UMImage(Context context, String imageUrl) {
	}
}
