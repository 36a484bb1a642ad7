// Stand-in for the RongCloud chat SDK's io.rong.imkit.model.UIMessage (the SDK is not served
// anywhere): the stored message as handed to a message template.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage extends Message {

	public UIMessage(Message m) {
		setMessageId(m.getMessageId());
		setConversationType(m.getConversationType());
		setTargetId(m.getTargetId());
		setSenderUserId(m.getSenderUserId());
		setMessageDirection(m.getMessageDirection());
		setSentStatus(m.getSentStatus());
		setSentTime(m.getSentTime());
		setObjectName(m.getObjectName());
		setContent(m.getContent());
		setExtra(m.getExtra());
	}
}
