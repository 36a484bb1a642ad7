// Stand-in for the RongCloud chat SDK's io.rong.imlib.model.Message (the SDK is not served
// anywhere): one stored message (a row of RCT_MESSAGE) with its conversation, sender, direction,
// send status, content and extra.
package io.rong.imlib.model;

public class Message {

	/** the send_status values of the store (the migration writes 30 for sent) */
	public enum SentStatus {
		SENDING(10), FAILED(20), SENT(30), RECEIVED(50);

		private int value;

		SentStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static SentStatus setValue(int value) {
			for (SentStatus s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return SENT;
		}
	}

	/** message_direction: 0 sent by this user, 1 received */
	public enum MessageDirection {
		SEND(0), RECEIVE(1);

		private int value;

		MessageDirection(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static MessageDirection setValue(int value) {
			return value == 0 ? SEND : RECEIVE;
		}
	}

	/**
	 * The SDK's Message also carries a received status and a received time; this stub has neither.
	 */
	private int messageId;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private String senderUserId;
	private MessageDirection messageDirection;
	private SentStatus sentStatus;
	private long sentTime;
	private String objectName;
	private MessageContent content;
	private String extra;

	public Message() {
	}

	/** A new outgoing message of the current user in a conversation. */
	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.conversationType = type;
		m.content = content;
		m.messageDirection = MessageDirection.SEND;
		m.sentStatus = SentStatus.SENDING;
		return m;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(Conversation.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public void setMessageDirection(MessageDirection messageDirection) {
		this.messageDirection = messageDirection;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
