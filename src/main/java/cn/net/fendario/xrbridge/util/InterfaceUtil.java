/*
 * Sends request maps as JSON by HTTP POST to a base URL plus a method name, and returns the raw
 * response text once it is non-blank and holds a '}' after its first character. The file variant
 * saves a bitmap as a PNG on external storage and uploads it as a "portrait" form field with
 * string parameters. It then deletes the file, applies the same response checks and returns null
 * on any failure. The last helper reacts to a result code with either a blocking dialog that
 * restarts MainTabActivity or a toast.
 */
package cn.net.fendario.xrbridge.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.net.fendario.xrbridge.MainTabActivity;
import cn.net.fendario.xrbridge.R;

import com.caltario.file.SharedPreferencesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class InterfaceUtil
{
  public static String sendRequest(Context context, String methodUrl, String method, Map<String, Object> protocolMsg)
    throws Exception
  {
    // When the map is null, "{}" is sent as the body.
    String reqMsg = "{}";
    String msg = null;

    if (protocolMsg != null) {
      reqMsg = JsonUtil.serialize(protocolMsg);
    }
    Log.d("接口交互", method + "请求消息--------" + reqMsg);

    msg = MultThreadHttpUtil.httpPost(methodUrl + method, reqMsg, "UTF-8");
    Log.d("接口交互", method + "完成协议--------" + msg);

    if ((msg == null) || (msg.trim().equals(""))) {
      throw new Exception("Error:Message is null!");
    }

    // indexOf gives -1 when no '}' exists, so this rejects that case and a first '}' at index 0:
    // "{}" passes, "}x" fails.
    if (msg.indexOf("}") < 1) {
      throw new Exception("Error:Message format is illegal! Message is " + msg);
    }

    return msg;
  }

  public static String sendRequest(Context context, String method, Map<String, Object> protocolMsg)
    throws Exception
  {
    String reqMsg = "{}";
    String msg = null;

    if (protocolMsg != null) {
      reqMsg = JsonUtil.serialize(protocolMsg);
    }
    Log.d("接口交互", method + "请求消息--------" + reqMsg);
    // Unlike the overload above, a null or empty map is refused before any request, since both
    // give "{}".
    if(("{}".equals(reqMsg))||(reqMsg == null))
    	throw new Exception("Error:reqMsg is null!");

    // The base URL is fixed here, while the other overload takes it from the caller.
    msg = MultThreadHttpUtil.httpPost("http://www.service.example/bs/" + method, reqMsg, "UTF-8");
    Log.d("接口交互", method + "完成协议--------" + msg);

    if ((msg == null) || (msg.trim().equals(""))) {
      throw new Exception("Error:Message is null!");
    }

    if (msg.indexOf("}") < 1) {
      throw new Exception("Error:Message format is illegal! Message is " + msg);
    }

    return msg;
  }
  public static String sendRequestFile(Context context, String methodUrl, String method, String imgName, Bitmap img, Map<String, String> protocolMsg)
    throws Exception
  {
    String msg = null;

    // Without mounted storage, nothing is uploaded and a fixed notice string is returned in place
    // of a response.
    if (Environment.getExternalStorageState().equals("mounted")) {
      // The image is written to external storage first, then uploaded and deleted
      File file = new File(Environment.getExternalStorageDirectory(), imgName);
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(file);
        img.compress(Bitmap.CompressFormat.PNG, 0, fos);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        // If the file cannot be opened, the method returns null before any upload.
        return null;
      } finally {
        // The stream is closed whether or not compress succeeded.
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      try
      {
        msg = HttpUtil.upload(methodUrl + method, protocolMsg, HttpUtil.getInstance().createFormFile("portrait", file));

        // The file is deleted before the checks, so it is removed on success too; the delete
        // result is only logged.
        boolean flag = file.delete();
        Log.d(method + "完成协议:" + flag + ",", msg + "");

        if ((msg == null) || (msg.trim().equals(""))) {
          throw new Exception("Error:Message is null!");
        }

        if (msg.indexOf("}") < 1) {
          throw new Exception("Error:Message format is illegal! Message is " + msg);
        }
      }
      catch (Exception e) {
        // Any upload or check failure is caught here, deletes the file and yields null, so the
        // method reports failure by its result, not by throwing.
        e.printStackTrace();
        file.delete();
        msg = null;
      }
    } else {
      msg = "未找到储存卡，无法存储照!";
    }
    return msg;
  }

  public static void defaultResultCode(final Context context, String resultCode)
  {
    try {
      // Only this exact code shows the dialog; any other code, null included, shows the toast.
      if ("9998".equals(resultCode)) {
        // The dialog cannot be cancelled, so it closes only through the relogin button.
        new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.auth_error).setNegativeButton(R.string.reloginbtn, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // The preference is saved before navigating away.
            SharedPreferencesUtil.saveBoolean(context, "notpush", true);

            Intent intent = new Intent();
            intent.setClass(context, MainTabActivity.class);
            intent.setFlags(67108864);
            context.startActivity(intent);
            ((Activity)context).finish();
          }
        }).show();
      } else {
        Toast.makeText(context, "连接失败，请稍后重试！", 0).show();
      }
    } catch (Exception e) {
      // This catch covers only building and showing the dialog or toast; the click handler runs
      // later, outside it.
      Log.e(InterfaceUtil.class.getSimpleName(), "对话框显示失败");
    }
  }
}
