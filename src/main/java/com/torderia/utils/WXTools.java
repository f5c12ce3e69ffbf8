/*
 * Builds WeChat share requests for text, images and web pages and sends them through an IWXAPI the
 * caller supplies. Each method wraps its payload in a WXMediaMessage and adds a title and a
 * description. It also adds a PNG thumbnail decoded from a drawable resource. The request is
 * tagged with transID so its response can be matched, as WXEntryActivity.onResp does against its
 * static transID. isTimeLine chooses between the timeline and a chat session. All three methods
 * return true once sendReq has been called, whatever sendReq itself returns.
 */
package com.torderia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class WXTools {

	// 分享文本文字

	public static boolean shareText(IWXAPI weixinAPI, Context context, int resourceId, String content1, String bodyTitle1, String bodyDescription1, boolean isTimeLine, String transID) {

		// 初始化一个WXTextObject对象
		WXTextObject textObject = new WXTextObject();
		textObject.text = content1;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.title = bodyTitle1;
		msg.description = bodyDescription1;

		// The thumbnail bytes are re-encoded as PNG. PNG is lossless, so the quality value of 100
		// has no effect.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resourceId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);

		msg.thumbData = baos.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The SDK returns this value in the response's transaction field, which is what
		// WXEntryActivity compares with its static transID.
		req.transaction = transID;
		req.message = msg;
		// true shares to the user's timeline, and false sends to a chat session.
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		weixinAPI.sendReq(req);

		return true;
	}

	// 分享图片
	public static boolean shareImage(IWXAPI weixinAPI, Context context, int resourceId, byte[] pixelBuffer, String bodyTitle1, String bodyDescription1, boolean isTimeLine, String transID) {
		// 初始化一个WXImageObject对象（pixelBuffer为图片的二进制数据）
		WXImageObject imageObj = new WXImageObject();
		// The image bytes are passed through as given, and the thumbnail comes separately from
		// resourceId.
		imageObj.imageData = pixelBuffer;

		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;

		msg.title = bodyTitle1;
		msg.description = bodyDescription1;

		// 设置缩略图
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resourceId);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);

		msg.thumbData = baos.toByteArray();

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transID;
		req.message = msg;
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		weixinAPI.sendReq(req);

		return true;
	}

	// 分享网页
	public static boolean shareWeb(IWXAPI weixinAPI, Context context, int resourceId, String webpageUrl, String bodyTitle1, String bodyDescription1, boolean isTimeLine, String transID) {

		WXWebpageObject webPage = new WXWebpageObject();

		webPage.webpageUrl = webpageUrl;

		// This constructor sets mediaObject, which the other two methods assign by hand.
		WXMediaMessage msg = new WXMediaMessage(webPage);

		msg.title = bodyTitle1;
		msg.description = bodyDescription1;

		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resourceId);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
		msg.thumbData = baos.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transID;
		req.message = msg;
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		weixinAPI.sendReq(req);

		return true;
	}

}
