// Stand-in for the WeChat SDK's app message content (com.tencent.mm.sdk.openapi.WXAppExtendObject).
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
