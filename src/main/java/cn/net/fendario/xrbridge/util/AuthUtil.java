/*
 * Shows a non-cancelable error dialog whose only button does the work: it sets the "notpush"
 * preference to true, restarts MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
 * calling activity.
 */
package cn.net.fendario.xrbridge.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import cn.net.fendario.xrbridge.MainTabActivity;
import cn.net.fendario.xrbridge.R;

import com.caltario.file.SharedPreferencesUtil;

public class AuthUtil {

	public static void loginOut(final Context context) {

		try {
			new AlertDialog.Builder(context).setCancelable(false)
					.setMessage(R.string.auth_error)
					.setNegativeButton(R.string.okbtn, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The click runs after loginOut has returned, so it falls outside the
							// try, and the cast below needs context to be an Activity.
							SharedPreferencesUtil.saveBoolean(context,
									"notpush", true);
							Intent intent = new Intent();
							intent.setClass(context, MainTabActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
							((Activity) context).finish();
						}
					}).show();
		} catch (Exception e) {
			Log.e("AuthUtil", "", e);
		}
	}

}
