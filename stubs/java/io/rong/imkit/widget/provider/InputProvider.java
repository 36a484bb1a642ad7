// Stand-in for the RongCloud chat SDK's io.rong.imkit.widget.provider.InputProvider (the SDK is not
// served anywhere): an input plugin. ExtendProvider is an entry of the input bar's "+" panel (icon,
// title, tap); the input bar tells it the conversation it serves and starts activities for it.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {
	private RongContext context;
	private MessageInputFragment currentFragment;

	public InputProvider(RongContext context) {
		this.context = context;
	}

	public RongContext getContext() {
		return context;
	}

	/** Set by the input bar that shows this plugin. */
	public void setCurrentFragment(MessageInputFragment fragment) {
		currentFragment = fragment;
	}

	public MessageInputFragment getCurrentFragment() {
		return currentFragment;
	}

	/** the conversation of the input bar that shows this plugin */
	public Conversation getCurrentConversation() {
		return currentFragment.getConversation();
	}

	/** Starts an activity whose result comes back to onActivityResult of this plugin. */
	public void startActivityForResult(Intent intent, int requestCode) {
		currentFragment.startActivityForResult(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static abstract class ExtendProvider extends InputProvider {

		public ExtendProvider(RongContext context) {
			super(context);
		}

		public abstract Drawable obtainPluginDrawable(Context context);

		public abstract CharSequence obtainPluginTitle(Context context);

		public abstract void onPluginClick(View view);
	}
}
