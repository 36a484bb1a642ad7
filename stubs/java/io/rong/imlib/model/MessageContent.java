// Stand-in for the RongCloud chat SDK's io.rong.imlib.model.MessageContent (the SDK is not served
// anywhere): the base of every message content. A subclass carries @MessageTag, encode() gives the
// bytes stored in RCT_MESSAGE.content, and a (byte[]) constructor reads them back.
// It has no bean getters, so serialising a subclass as JSON gives only the subclass's own keys.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

	public MessageContent() {
	}

	public abstract byte[] encode();
}
