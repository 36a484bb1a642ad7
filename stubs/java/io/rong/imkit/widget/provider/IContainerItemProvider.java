// Stand-in for the RongCloud chat SDK's io.rong.imkit.widget.provider.IContainerItemProvider (the
// SDK is not served anywhere): a template that draws one row of a conversation. MessageProvider is
// what the project's templates extend; the conversation screen picks it by its @ProviderTag.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

	/** Called once per new row, with the hosting Activity as context. */
	View newView(Context context, ViewGroup group);

	void bindView(View v, int position, T data);

	abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

		@SuppressWarnings("unchecked")
		@Override
		public final void bindView(View v, int position, UIMessage message) {
			bindView(v, position, (K) message.getContent(), message);
		}

		public abstract void bindView(View v, int position, K content, UIMessage message);

		/** the text shown for this content in the conversation list */
		public abstract Spannable getContentSummary(K data);

		public abstract void onItemClick(View view, int position, K content, UIMessage message);

		public abstract void onItemLongClick(View view, int position, K content, UIMessage message);
	}
}
