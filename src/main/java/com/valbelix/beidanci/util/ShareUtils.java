/*
 * Shares content to WeChat as an app-extend message, a webpage link, or plain text. Each method
 * creates and registers an API instance, wraps one media object in a WXMediaMessage, and sends a
 * SendMessageToWX request with the current time in milliseconds as its transaction id. The first
 * two attach a thumbnail decoded from a bundled asset and scaled to a fifth of its size. Failures
 * are only printed, so callers get no signal that sharing failed.
 */
package com.valbelix.beidanci.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.io.InputStream;

public class ShareUtils {
	/**
	 * Always targets a single chat. The text fills both the extension info and the title.
	 */
	public static void shareAppMessage(Context context, String text, String description) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		WXAppExtendObject extentObj = new WXAppExtendObject();
		extentObj.extInfo = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = extentObj;
		msg.title = text;
		msg.description = description;

		try {
			// If the asset cannot be opened, the IOException skips the send entirely rather than
			// sending without a thumbnail.
			InputStream is = context.getAssets().open("dcsp_rec.jpg");
			Bitmap thumb = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap thumbBmp = ImageUtils.scaleBitmap(thumb, 0.2f);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When session is true the request goes to a single chat; when false it goes to the Moments
	 * timeline.
	 */
	public static void shareWebpage(Context context, String title, String description, String url, boolean session) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		
		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		
		try {
			//设置缩略图
			InputStream is = context.getAssets().open("dcsp_rec.jpg");
			Bitmap thumb = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap thumbBmp = ImageUtils.scaleBitmap(thumb, 0.2f);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			if (session) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void shareText(Context context, String title, String text, boolean session) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		
		WXTextObject textObj = new WXTextObject();
		// The title is prepended with no separator: title "Hi" and text "there" give "Hithere".
		// The title also serves as the description.
		textObj.text = title + text;
		
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = title;
		msg.description = title;
		try {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			if (session) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
