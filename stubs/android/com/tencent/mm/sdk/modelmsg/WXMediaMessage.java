// Stand-in for the WeChat SDK (the WeChat app is not here): only the members this app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message carries: text, an image or a web page. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
