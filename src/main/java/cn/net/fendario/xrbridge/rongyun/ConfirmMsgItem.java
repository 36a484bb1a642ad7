/*
 * Registers a message provider for VerifyMessage that draws nothing in a conversation: bindView
 * and both click handlers do nothing, and newView returns no view. Only getContentSummary produces
 * output, wrapping the message's verify text.
 */
package cn.net.fendario.xrbridge.rongyun;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 验证消息（不在聊天界面显示）
 *
 */
@ProviderTag(messageContent = VerifyMessage.class)
public class ConfirmMsgItem extends IContainerItemProvider.MessageProvider<VerifyMessage> {
	/**
	 * 不需要显示
	 */
	@Override
	public void bindView(View v, int position, VerifyMessage content, UIMessage message) {
		return ;
	}

	@Override
	public Spannable getContentSummary(VerifyMessage data) {
		// Plain text with no spans: the raw verify message as it is.
		return new SpannableString(data.getVerifymessage());
	}

	@Override
	public void onItemClick(View view, int position, VerifyMessage content, UIMessage message) {
		return ;
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		return null;
	}

    @Override
    public void onItemLongClick(View view, int position, VerifyMessage content, UIMessage message) {

    }
}
