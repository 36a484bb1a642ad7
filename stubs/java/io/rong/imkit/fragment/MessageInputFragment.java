// Stand-in for the RongCloud chat SDK's io.rong.imkit.fragment.MessageInputFragment (the SDK is not
// served anywhere): the input bar of a conversation (child of ConversationFragment): a text field
// with a send button, rc_switcher (send a picture from the gallery), and a "+" panel listing the
// input plugins set for the conversation type. It keeps a per-conversation draft.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageInputFragment extends Fragment {
	private static final String TAG = "MessageInputFragment";

	private Conversation.ConversationType type;
	private String targetId;
	private EditText input;
	private GridView plugins;
	private InputProvider.ExtendProvider[] providers = new InputProvider.ExtendProvider[0];
	private final PluginAdapter pluginAdapter = new PluginAdapter();
	/** the plugin whose activity result is awaited */
	private InputProvider pending;
	private ImageInputProvider switcherProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rc_fr_messageinput, container, false);
		input = (EditText) v.findViewById(R.id.rc_input);
		plugins = (GridView) v.findViewById(R.id.rc_plugins);
		plugins.setAdapter(pluginAdapter);
		plugins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				providers[position].setCurrentFragment(MessageInputFragment.this);
				providers[position].onPluginClick(view);
			}
		});
		v.findViewById(R.id.rc_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendText();
			}
		});
		v.findViewById(R.id.rc_input_extension).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				plugins.setVisibility(plugins.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		switcherProvider = new ImageInputProvider(RongContext.getInstance());
		switcherProvider.setCurrentFragment(this);
		v.findViewById(R.id.rc_switcher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switcherProvider.onPluginClick(view);
			}
		});
		return v;
	}

	/** Serves this conversation: its plugins (as set now for its type) and its draft. */
	public void setConversation(Conversation.ConversationType type, String targetId) {
		this.type = type;
		this.targetId = targetId;
		providers = RongIM.getInputProviders(type);
		for (InputProvider.ExtendProvider p : providers) {
			p.setCurrentFragment(this);
		}
		pluginAdapter.notifyDataSetChanged();
		String draft = RongIM.getInstance().getRongIMClient().getTextMessageDraft(type, targetId);
		input.setText(draft != null ? draft : "");
	}

	public Conversation getConversation() {
		Conversation c = new Conversation();
		c.setConversationType(type);
		c.setTargetId(targetId);
		return c;
	}

	private void sendText() {
		if (type == null) {
			return;
		}
		String text = input.getText().toString();
		input.setText("");
		RongIM.getInstance().sendFromInput(Message.obtain(targetId, type, TextMessage.obtain(text)));
	}

	/** Sends a picture: a file: URI as it is, any other URI copied into a file first. */
	public void sendImage(Uri source) {
		Uri local = source;
		if (!"file".equals(source.getScheme())) {
			File dir = new File(getActivity().getFilesDir(), "rc_image");
			dir.mkdirs();
			File f = new File(dir, System.currentTimeMillis() + ".jpg");
			try {
				InputStream in = getActivity().getContentResolver().openInputStream(source);
				OutputStream out = new FileOutputStream(f);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				Log.e(TAG, "cannot read picture " + source, e);
				return;
			}
			local = Uri.fromFile(f);
		}
		RongIM.getInstance().sendFromInput(Message.obtain(targetId, type, ImageMessage.obtain(local, local)));
	}

	public void startActivityForResult(InputProvider provider, Intent intent, int requestCode) {
		pending = provider;
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (pending != null) {
			pending.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (type != null) {
			String text = input.getText().toString();
			RongIM.getInstance().getRongIMClient().saveTextMessageDraft(type, targetId, text.length() > 0 ? text : null);
		}
	}

	private class PluginAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return providers.length;
		}

		@Override
		public Object getItem(int position) {
			return providers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			InputProvider.ExtendProvider p = providers[position];
			cell.setText(p.obtainPluginTitle(parent.getContext()));
			cell.setCompoundDrawablesWithIntrinsicBounds(null, p.obtainPluginDrawable(parent.getContext()), null, null);
			cell.setGravity(android.view.Gravity.CENTER);
			return cell;
		}
	}
}
