package cn.net.fendario.xrbridge.rongyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.match.OffLineMatchActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 群聊输入扩展：创建本群的线下赛（群组设置 creategoffline 为 1 时才加入）。
 */
public class OffLineProvider extends InputProvider.ExtendProvider {

	private Context context;

	public OffLineProvider(RongContext context, Context mcontext) {
		super(context);
		this.context = mcontext;
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.impb_offline);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "线下赛";
	}

	/**
	 * Opens match creation for the group of the open chat, with extra gid only (as the group
	 * match chooser does), so OffLineMatchActivity clears its "offlinefinish" flag on return and
	 * the chat is shown again.
	 */
	@Override
	public void onPluginClick(View view) {
		Intent intent = new Intent(context, OffLineMatchActivity.class);
		intent.putExtra("gid", Integer.valueOf(getCurrentConversation().getTargetId()));
		context.startActivity(intent);
	}
}
