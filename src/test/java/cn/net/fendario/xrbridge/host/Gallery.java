/*
 * Test host: the phone's gallery, camera and crop screen. The app asks them for a picture with
 * startActivityForResult, and no activity of the app takes those intents: Screen hands such an
 * intent here and gives the answer (RESULT_OK) to the activity that asked, as the phone's apps
 * do once the user has picked, taken or cropped a picture:
 *   ACTION_PICK, ACTION_GET_CONTENT of image/*   the file: URI (data) of a picture it writes to the
 *                                                SD card (Pictures/gallery.png)
 *   MediaStore.ACTION_IMAGE_CAPTURE              the picture written to EXTRA_OUTPUT, or else a
 *                                                Bitmap extra "data"
 *   com.android.camera.action.CROP               a picture of outputX x outputY: a Bitmap extra
 *                                                "data" when return-data is set, or else written
 *                                                to EXTRA_OUTPUT
 * The picture is one solid colour (240 x 240 unless asked otherwise), so a crop of it is too.
 */
package cn.net.fendario.xrbridge.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class Gallery {

	static final int COLOUR = 0xFF3366CC;
	static final int SIZE = 240;

	private Gallery() {
	}

	/** The result data for a request of a picture, or null when intent asks for none. */
	static Intent answer(Intent intent) throws IOException {
		String a = intent.getAction();
		String type = intent.getType();
		if ((Intent.ACTION_PICK.equals(a) || Intent.ACTION_GET_CONTENT.equals(a)) && type != null
				&& type.startsWith("image/")) {
			Uri picked = Uri.fromFile(new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.png"));
			write(picture(SIZE, SIZE), picked);
			return new Intent().setData(picked);
		}
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(a)) {
			return output(intent, picture(SIZE, SIZE));
		}
		if ("com.android.camera.action.CROP".equals(a)) {
			Bitmap b = picture(intent.getIntExtra("outputX", SIZE), intent.getIntExtra("outputY", SIZE));
			return intent.getBooleanExtra("return-data", false) ? new Intent().putExtra("data", b) : output(intent, b);
		}
		return null;
	}

	private static Bitmap picture(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(COLOUR);
		return b;
	}

	/** Writes b where the intent's EXTRA_OUTPUT points; without one, b comes back as extra "data". */
	private static Intent output(Intent intent, Bitmap b) throws IOException {
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out == null) {
			return new Intent().putExtra("data", b);
		}
		write(b, out);
		return new Intent();
	}

	private static void write(Bitmap b, Uri to) throws IOException {
		if (!"file".equals(to.getScheme())) {
			throw new IOException("the host's gallery writes only file: URIs, not " + to);
		}
		File f = new File(to.getPath());
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(f.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
