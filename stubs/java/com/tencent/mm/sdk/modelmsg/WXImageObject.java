/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXImageObject of the WeChat open SDK, which can't be
 * had here: a picture to share, given by its file path.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
}
