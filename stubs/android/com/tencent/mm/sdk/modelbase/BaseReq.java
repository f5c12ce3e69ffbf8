// Stand-in for the WeChat SDK (the WeChat app is not here): only the members this app calls.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
}
