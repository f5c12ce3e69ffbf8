// Stand-in for the WeChat SDK (the WeChat app is not here): only the members this app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;
}
