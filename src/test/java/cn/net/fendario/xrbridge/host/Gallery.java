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
 * MediaStoreProvider is the phone's media store as far as the camera needs it: the framework has
 * it scan a file: EXTRA_OUTPUT of an app of an old target SDK and hands the camera the content:
 * URI it gives (Intent.maybeConvertFileToContentUri); the camera writes that URI's file.
 */
package cn.net.fendario.xrbridge.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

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
		File f = "file".equals(to.getScheme()) ? new File(to.getPath()) : MediaStoreProvider.file(to);
		if (f == null) {
			throw new IOException("the host's gallery cannot write " + to);
		}
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(f.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/** The phone's media store: a scanned file gets a content: URI (see the top). */
	public static class MediaStoreProvider extends ContentProvider {
		private static final List<File> scanned = new ArrayList<File>();

		/** Puts a new media store on the phone (one per start of the host). */
		static void install() {
			scanned.clear();
			Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		}

		/** The file of a content: URI this store gave, or null. */
		static File file(Uri uri) {
			if (!MediaStore.AUTHORITY.equals(uri.getAuthority())) {
				return null;
			}
			int i = (int) ContentUris.parseId(uri) - 1;
			return i >= 0 && i < scanned.size() ? scanned.get(i) : null;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// MediaStore.scanFile's call: the file's path
			if (!"scan_file".equals(method)) {
				return null;
			}
			scanned.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM,
					ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size()));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
