/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage of the WeChat open SDK, which can't be
 * had here: the content of a share (title, description, thumbnail and the shared object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The shared object: a picture or a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** A JPEG or PNG thumbnail. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
