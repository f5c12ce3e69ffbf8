// Stand-in for the WeChat SDK (the WeChat app is not here): only the members this app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
