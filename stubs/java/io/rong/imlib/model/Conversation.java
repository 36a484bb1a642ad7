// Stand-in for the RongCloud chat SDK's io.rong.imlib.model.Conversation (the SDK is not served
// anywhere): one row of the user's conversation list (table RCT_CONVERSATION), its type and its
// notification status.
package io.rong.imlib.model;

public class Conversation {

	/** The numbers are the category_id values of the store (the migration writes 1 and 6). */
	public enum ConversationType {
		PRIVATE(1, "private"), GROUP(3, "group"), SYSTEM(6, "system");

		private int value;
		private String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		/** the lower-case name used in rong://<package>/conversation/<name> */
		public String getName() {
			return name;
		}

		/** the type stored under category_id, or null for a category this stand-in has not */
		public static ConversationType setValue(int value) {
			for (ConversationType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB(0), NOTIFY(1);

		private int value;

		ConversationNotificationStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ConversationNotificationStatus setValue(int value) {
			return value == 0 ? DO_NOT_DISTURB : NOTIFY;
		}
	}

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;
	private int unreadMessageCount;
	private Message latestMessage;
	private String draft;

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	/** the newest message of the conversation, or null when it has none */
	public Message getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(Message latestMessage) {
		this.latestMessage = latestMessage;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}
}
