/*
 * Shows a QR code whose long press opens a menu to save the bundled image to the gallery, open the
 * download address in a viewer, or cancel. OnRight starts BottomWxShareDialog with a title and the
 * same address.
 */
package cn.net.fendario.xrbridge.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.view.BottomWxShareDialog;

public class QRCodeActivity extends Activity implements View.OnLongClickListener{

	/**
	 * This one address is both the shared link and what the second menu item opens; the picture
	 * itself is never decoded.
	 */
	public final String DownURL="http://www.qrdownload.example/d/";
	private TextView qrcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qrcode);
		((TextView)findViewById(R.id.tv_headTitle)).setText("云帆二维码");
		qrcode=(TextView)findViewById(R.id.tv_qrcode);
		qrcode.setOnLongClickListener(this);
	}
	
	 public void toBack(View view) {
		 finish();
	  }
	 public void OnRight(View v){
			Intent it=new Intent(this,BottomWxShareDialog.class);
			it.putExtra("title", "云帆二维码");
			it.putExtra("url", DownURL);
			startActivity(it);
	 }

	 @Override
	 public boolean onLongClick(View view) {
	  int id=view.getId();
	  if (id == R.id.tv_qrcode) {
	   // 弹出AlertDialog
	   new AlertDialog.Builder(this).setItems(
	     new String[] { "保存图片", "识别图中二维码", "取消" },
	     new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog,
	        int which) {
	       // Index 0 decodes R.drawable.qrcode and inserts it into MediaStore, index 1 opens
	       // DownURL with ACTION_VIEW, and index 2 only closes the menu.
	       if (which == 0) {
	        Bitmap bitmap = BitmapFactory.decodeResource(
	          getResources(),
	          R.drawable.qrcode);
	        //保存图片至手机相册
	        MediaStore.Images.Media.insertImage(getContentResolver(),
	          bitmap, "云帆二维码", "云帆二维码");
	       } else if (1 == which) {
	        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(DownURL));
	        startActivity(it);
	       }
	      }
	     }).show();
	  }
	  // Returning false leaves the long press unconsumed.
	  return false;
	 }

	
	
}
