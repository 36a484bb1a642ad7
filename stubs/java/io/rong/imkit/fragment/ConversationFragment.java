// Stand-in for the RongCloud chat SDK's io.rong.imkit.fragment.ConversationFragment (the SDK is not
// served anywhere): shows one conversation of the current user's local store (set by setUri with
// rong://<package>/conversation/<type>?targetId=..), oldest first, and refreshes when the store
// changes. Text and picture messages get a plain row; other contents are drawn by the template
// registered for their class (a template whose newView gives null is not shown). Its child
// MessageInputFragment (id rc_fragment, with the view rc_switcher) is the input bar.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * refresh rebuilds the whole list on every store change and after each sender's name finishes
 * loading, as well as from setUri: it reads every stored message of the conversation, reverses the
 * store's order and drops contents that cannot be shown, then scrolls to the last row and clears
 * the unread status. Each template is probed once with newView to learn whether it is hidden. A
 * template row's view type is 2 plus that template's index in the registered list.
 */
public class ConversationFragment extends Fragment {
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 1;

	private Conversation.ConversationType type;
	private String targetId;
	private ListView list;
	private final List<UIMessage> messages = new ArrayList<UIMessage>();
	private MessageAdapter adapter;
	/** templates whose newView gives null: their messages are not shown */
	private final Map<Object, Boolean> hidden = new HashMap<Object, Boolean>();

	private final Runnable watcher = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rc_fr_conversation, container, false);
		list = (ListView) v.findViewById(R.id.rc_list);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMessageClick(view, position, false);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onMessageClick(view, position, true);
				return true;
			}
		});
		RongIMClient.addStoreWatcher(watcher);
		return v;
	}

	@Override
	public void onDestroyView() {
		RongIMClient.removeStoreWatcher(watcher);
		super.onDestroyView();
	}

	public void setUri(Uri uri) {
		type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		targetId = uri.getQueryParameter("targetId");
		String title = uri.getQueryParameter("title");
		if (title != null) {
			RongIM.getInstance().getRongIMClient().setConversationTitle(type, targetId, title);
		}
		RongIM.getInstance().refreshInfoCache();
		MessageInputFragment input = (MessageInputFragment) getChildFragmentManager().findFragmentById(R.id.rc_fragment);
		input.setConversation(type, targetId);
		refresh();
	}

	/** Reloads the conversation from the store and marks its received messages read. */
	private void refresh() {
		if (type == null || list == null) {
			return;
		}
		RongIMClient client = RongIM.getInstance().getRongIMClient();
		List<Message> latest = client.getLatestMessages(type, targetId, Integer.MAX_VALUE);
		messages.clear();
		if (latest != null) {
			for (int i = latest.size() - 1; i >= 0; i--) {
				Message m = latest.get(i);
				if (isShown(m)) {
					messages.add(new UIMessage(m));
				}
			}
		}
		adapter.notifyDataSetChanged();
		list.setSelection(messages.size() - 1);
		client.clearMessagesUnreadStatus(type, targetId);
	}

	private boolean isShown(Message m) {
		if (m.getContent() instanceof TextMessage || m.getContent() instanceof ImageMessage) {
			return true;
		}
		IContainerItemProvider.MessageProvider<?> t = RongIM.getMessageTemplate(m.getContent().getClass());
		if (t == null) {
			return false;
		}
		Boolean h = hidden.get(t);
		if (h == null) {
			h = t.newView(getActivity(), list) == null;
			hidden.put(t, h);
		}
		return !h;
	}

	private String nameOf(Message m) {
		UserInfo u = RongIM.getInstance().getUserInfo(m.getSenderUserId(), watcher);
		if (u != null && u.getName() != null) {
			return u.getName();
		}
		if (type == Conversation.ConversationType.PRIVATE && m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
			String title = RongIM.getInstance().getRongIMClient().getConversationTitle(type, targetId);
			if (title != null) {
				return title;
			}
		}
		return m.getSenderUserId();
	}

	private void onPortraitClick(Message m) {
		RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
		if (l != null) {
			UserInfo u = RongIM.getInstance().getUserInfo(m.getSenderUserId(), null);
			l.onUserPortraitClick(getActivity(), type, u != null ? u : new UserInfo(m.getSenderUserId(), nameOf(m), null));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void onMessageClick(View row, int position, boolean longClick) {
		UIMessage m = messages.get(position);
		RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
		boolean handled = false;
		if (l != null) {
			handled = longClick ? l.onMessageLongClick(getActivity(), row, m) : l.onMessageClick(getActivity(), row, m);
		}
		IContainerItemProvider.MessageProvider t = RongIM.getMessageTemplate(m.getContent().getClass());
		if (!handled && t != null) {
			// the view pressed may be one inside the row (a long press a bubble's own listener left)
			View content = ((RowHolder) list.getChildAt(position - list.getFirstVisiblePosition()).getTag()).content;
			if (longClick) {
				t.onItemLongClick(content, position, m.getContent(), m);
			} else {
				t.onItemClick(content, position, m.getContent(), m);
			}
		}
	}

	/** A picture of this device (file:) is shown from its file; one on a server as a placeholder. */
	private static void showPicture(ImageView v, Uri uri) {
		android.graphics.Bitmap b = null;
		if (uri != null && "file".equals(uri.getScheme())) {
			b = android.graphics.BitmapFactory.decodeFile(uri.getPath());
		}
		if (b != null) {
			v.setImageBitmap(b);
		} else {
			v.setImageResource(R.drawable.rc_ic_picture);
		}
	}

	private static class RowHolder {
		ImageView left;
		ImageView right;
		TextView name;
		View content;
	}

	private class MessageAdapter extends BaseAdapter {
		private final int typeCount = 2 + RongIM.getMessageTemplates().size();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getMessageId();
		}

		@Override
		public int getViewTypeCount() {
			return typeCount;
		}

		@Override
		public int getItemViewType(int position) {
			Object content = messages.get(position).getContent();
			if (content instanceof TextMessage) {
				return TYPE_TEXT;
			}
			if (content instanceof ImageMessage) {
				return TYPE_IMAGE;
			}
			return 2 + RongIM.getMessageTemplates().indexOf(RongIM.getMessageTemplate(messages.get(position).getContent().getClass()));
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UIMessage m = messages.get(position);
			IContainerItemProvider.MessageProvider t = null;
			RowHolder h;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rc_item_message, parent, false);
				h = new RowHolder();
				h.left = (ImageView) convertView.findViewById(R.id.rc_portrait);
				h.right = (ImageView) convertView.findViewById(R.id.rc_portrait_right);
				h.name = (TextView) convertView.findViewById(R.id.rc_title);
				FrameLayout frame = (FrameLayout) convertView.findViewById(R.id.rc_content);
				int viewType = getItemViewType(position);
				if (viewType == TYPE_TEXT) {
					h.content = LayoutInflater.from(getActivity()).inflate(R.layout.rc_item_text_message, frame, false);
				} else if (viewType == TYPE_IMAGE) {
					h.content = LayoutInflater.from(getActivity()).inflate(R.layout.rc_item_image_message, frame, false);
				} else {
					h.content = RongIM.getMessageTemplate(m.getContent().getClass()).newView(getActivity(), frame);
				}
				frame.addView(h.content);
				convertView.setTag(h);
			} else {
				h = (RowHolder) convertView.getTag();
			}
			if (!(m.getContent() instanceof TextMessage) && !(m.getContent() instanceof ImageMessage)) {
				t = RongIM.getMessageTemplate(m.getContent().getClass());
			}
			ProviderTag tag = t != null ? t.getClass().getAnnotation(ProviderTag.class) : null;
			boolean portrait = tag == null || tag.showPortrait();
			boolean own = m.getMessageDirection() == Message.MessageDirection.SEND;
			h.left.setVisibility(portrait && !own ? View.VISIBLE : View.GONE);
			h.right.setVisibility(portrait && own ? View.VISIBLE : View.GONE);
			h.name.setVisibility(portrait ? View.VISIBLE : View.GONE);
			h.name.setText(nameOf(m));
			((LinearLayout) convertView).setGravity(tag != null && tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL
					: (own ? Gravity.RIGHT : Gravity.LEFT));
			((LinearLayout) convertView.findViewById(R.id.rc_layout)).setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
			View.OnClickListener portraitClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPortraitClick(m);
				}
			};
			h.left.setOnClickListener(portraitClick);
			h.right.setOnClickListener(portraitClick);
			if (m.getContent() instanceof TextMessage) {
				((TextView) h.content).setText(((TextMessage) m.getContent()).getContent());
			} else if (m.getContent() instanceof ImageMessage) {
				showPicture((ImageView) h.content, ((ImageMessage) m.getContent()).getThumUri());
			} else {
				t.bindView(h.content, position, m.getContent(), m);
			}
			return convertView;
		}
	}
}
