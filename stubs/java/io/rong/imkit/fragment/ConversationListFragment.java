// Stand-in for the RongCloud chat SDK's io.rong.imkit.fragment.ConversationListFragment (the SDK is
// not served anywhere): lists the current user's conversations from the local store, newest first,
// with title, summary of the newest message (or the draft), time and unread count, and refreshes
// when the store changes. A tap goes to RongIM's ConversationListBehaviorListener; when that does
// not take it, the conversation opens (RongIM.startConversation). Shown again, it also asks for
// what the server has sent meanwhile (RongIMClient.receive).
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private ListView list;
	private ConversationAdapter adapter;

	private final Runnable watcher = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
		list = (ListView) v.findViewById(R.id.rc_list);
		list.setEmptyView(v.findViewById(R.id.rc_msg));
		adapter = new ConversationAdapter();
		list.setAdapter(adapter);
		// This stub handles only taps. The SDK also passes long presses and portrait taps to the
		// ConversationListBehaviorListener.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation c = conversations.get(position);
				RongIM.ConversationListBehaviorListener l = RongIM.getConversationListBehaviorListener();
				if (l == null || !l.onConversationClick(getActivity(), view, c)) {
					RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), titleOf(c));
				}
			}
		});
		RongIMClient.addStoreWatcher(watcher);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIM.getInstance().refreshInfoCache();
		refresh();
		RongIM.getInstance().getRongIMClient().receive();
	}

	@Override
	public void onDestroyView() {
		RongIMClient.removeStoreWatcher(watcher);
		super.onDestroyView();
	}

	private void refresh() {
		if (list == null) {
			return;
		}
		List<Conversation> l = RongIM.getInstance().getRongIMClient().getConversationList();
		conversations.clear();
		if (l != null) {
			conversations.addAll(l);
		}
		adapter.notifyDataSetChanged();
	}

	/** the stored title, else the name the info providers give, else the target id */
	private String titleOf(Conversation c) {
		if (c.getConversationTitle() != null && c.getConversationTitle().length() > 0) {
			return c.getConversationTitle();
		}
		if (c.getConversationType() == Conversation.ConversationType.GROUP) {
			Group g = RongIM.getInstance().getGroupInfo(c.getTargetId(), watcher);
			if (g != null) {
				return g.getName();
			}
		} else {
			UserInfo u = RongIM.getInstance().getUserInfo(c.getTargetId(), watcher);
			if (u != null) {
				return u.getName();
			}
		}
		return c.getTargetId();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private CharSequence summaryOf(Conversation c) {
		if (c.getDraft() != null) {
			return getString(R.string.rc_message_content_draft) + c.getDraft();
		}
		Message m = c.getLatestMessage();
		if (m == null) {
			return "";
		}
		if (m.getContent() instanceof TextMessage) {
			return ((TextMessage) m.getContent()).getContent();
		}
		if (m.getContent() instanceof ImageMessage) {
			return getString(R.string.rc_message_content_image);
		}
		IContainerItemProvider.MessageProvider t = RongIM.getMessageTemplate(m.getContent().getClass());
		return t != null ? t.getContentSummary(m.getContent()) : "";
	}

	private static class RowHolder {
		ImageView portrait;
		TextView title;
		TextView content;
		TextView time;
		TextView unread;
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder h;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rc_item_conversation, parent, false);
				h = new RowHolder();
				h.portrait = (ImageView) convertView.findViewById(R.id.rc_portrait);
				h.title = (TextView) convertView.findViewById(R.id.rc_conversation_title);
				h.content = (TextView) convertView.findViewById(R.id.rc_conversation_content);
				h.time = (TextView) convertView.findViewById(R.id.rc_conversation_time);
				h.unread = (TextView) convertView.findViewById(R.id.rc_unread_message);
				convertView.setTag(h);
			} else {
				h = (RowHolder) convertView.getTag();
			}
			Conversation c = conversations.get(position);
			// This stub draws only the two default portraits. The SDK's list shows the portrait
			// that the user or group info gives.
			h.portrait.setImageResource(c.getConversationType() == Conversation.ConversationType.GROUP ? R.drawable.rc_default_group_portrait
					: R.drawable.rc_default_portrait);
			h.title.setText(titleOf(c));
			h.content.setText(summaryOf(c));
			Message m = c.getLatestMessage();
			h.time.setText(m != null ? DateFormat.format("MM-dd HH:mm", m.getSentTime()) : "");
			h.unread.setText("" + c.getUnreadMessageCount());
			h.unread.setVisibility(c.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
