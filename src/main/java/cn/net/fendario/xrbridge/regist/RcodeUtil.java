/*
 * Helpers for the registration screens: one shows a text in a dialog with a single OK button, and
 * the other turns a server result code into the text to show.
 */
package cn.net.fendario.xrbridge.regist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caltario.text.StringUtil;

public class RcodeUtil {
	public static void showMsg(Context context, String msg) {
		// Any exception from building or showing the dialog is printed and swallowed, so callers
		// never see a failure.
		try {
        	new AlertDialog.Builder(context)
	        	.setTitle("")
				.setMessage(msg)
		       	.setNeutralButton( "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public static String getRcodeStr(String codeStr) {
		String msg = null;
		try {
			// An empty code, a null or the literal text "null" all give the generic
			// connection-failure message.
			if(StringUtil.isEmptyOrNull(codeStr) || "null".equals(codeStr)) {
				msg = "连接失败，请稍后重试！";
				return msg;
			}
			// For example, "9978" gives the wrong-code text. A non-numeric code throws here and
			// the catch gives the generic text, and any number not listed, such as 0, falls to
			// default.
			int rcode = Integer.parseInt(codeStr);
			switch(rcode) {
				case 9971: msg = "手机号未注册！"; break;
				case 9972: msg = "昵称不合法！"; break;
				case 9973: msg = "邀请码已被注册！"; break;
				case 9974: msg = "您输入的邀请码无效！"; break;
				case 9975: msg = "该邀请码不存在！"; break;
				case 9976: msg = "昵称已经存在！"; break;
				case 9977: msg = "验证码已过期！"; break;
				case 9978: msg = "验证码错误！"; break;
				case 9979: msg = "手机号验证未通过！"; break;
				case 9980: msg = "手机号格式不正确！"; break;
				case 9981: msg = "该手机号已被注册！"; break;
				case 9999: msg = "系统错误！"; break;
				default:
					msg = "连接失败，请稍后重试！";
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = "连接失败，请稍后重试！";
		}
		return msg;
	}
}
