package cn.net.fendario.xrbridge.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

/**
 * The app's dialogs: the turning "loading" dialog, confirm dialogs that report the pressed
 * button's flag to a MyDialogListener, and a list of choices reported to a
 * MyDialogSelectListener.
 */
public class DialogUtil {

	private static final String DEFAULT_LOADING_MSG = "加载中...";

	/**
	 * A "loading" dialog; the caller shows it (show() or showDialog).
	 */
	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialog(context, DEFAULT_LOADING_MSG);
	}

	/**
	 * A "loading" dialog with the text msg; the caller shows it (show() or showDialog).
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img_dialog);
		TextView tipText = (TextView) v.findViewById(R.id.tipTextView);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(anim);
		tipText.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * Closes dialog if it is showing; null is ignored.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows dialog if it is not showing yet; null is ignored.
	 */
	public static void showDialog(Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Shows message with "取消" and "确定"; "确定" closes the dialog and calls
	 * listener.refreshActivity(flag), "取消" only closes it.
	 */
	public static void createDialog(Context context, String message, final String flag,
			final MyDialogListener listener) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		final Dialog dialog = new Dialog(context, R.style.customdialogstyle);
		dialog.setContentView(v);
		((TextView) v.findViewById(R.id.message)).setText(message);
		Button cancel = (Button) v.findViewById(R.id.cancel_btn);
		Button confirm = (Button) v.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.refreshActivity(flag);
			}
		});
		dialog.show();
	}

	/**
	 * Shows message with two buttons labelled leftText and rightText; each closes the dialog and
	 * calls listener.refreshActivity with its own flag.
	 */
	public static void createDialog(Context context, String message, String leftText, String rightText,
			final String leftFlag, final String rightFlag, final MyDialogListener listener) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_sure, null);
		final Dialog dialog = new Dialog(context, R.style.customdialogstyle);
		dialog.setContentView(v);
		((TextView) v.findViewById(R.id.message)).setText(message);
		Button left = (Button) v.findViewById(R.id.cancel);
		Button right = (Button) v.findViewById(R.id.confirm);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.refreshActivity(leftFlag);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.refreshActivity(rightFlag);
			}
		});
		dialog.show();
	}

	/**
	 * Shows items as a list; a tap closes the dialog and calls
	 * listener.refreshActivity(flag, index of the item). "取消" only closes it.
	 */
	public static void itemDialog(Context context, String[] items, final String flag,
			final MyDialogSelectListener listener) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
		final Dialog dialog = new Dialog(context, R.style.customdialogstyle);
		dialog.setContentView(v);
		ListView list = (ListView) v.findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				listener.refreshActivity(flag, position);
			}
		});
		((Button) v.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
