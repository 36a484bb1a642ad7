// Stand-in for the RongCloud chat SDK's io.rong.imkit.widget.provider.CameraInputProvider (the SDK
// is not served anywhere): the "camera" plugin; takes a photo with the camera app and sends it as
// an ImageMessage in the current conversation.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.net.fendario.xrbridge.R;

import io.rong.imkit.RongContext;

import java.io.File;

public class CameraInputProvider extends InputProvider.ExtendProvider {
	private static final int REQUEST_CAMERA = 22;
	/** where the camera app writes the photo being taken */
	private Uri photoUri;

	public CameraInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.rc_ic_camera);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.rc_plugins_camera);
	}

	@Override
	public void onPluginClick(View view) {
		File photo = new File(view.getContext().getExternalCacheDir(), "rc_camera_" + System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && photoUri != null) {
			getCurrentFragment().sendImage(photoUri);
		}
	}
}
