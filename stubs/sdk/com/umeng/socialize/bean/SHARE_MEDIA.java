// Stand-in for the Umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA): the
// platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, RENREN, QZONE, QQ
}
