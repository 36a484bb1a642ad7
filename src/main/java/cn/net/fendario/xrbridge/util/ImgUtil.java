package cn.net.fendario.xrbridge.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers: rounded corners, resources, downloads saved under external storage, and the
 * gallery / camera / crop steps of choosing a new picture.
 */
public class ImgUtil {

	/** Request codes of the picture steps (kept apart from the screens' own codes 10-12). */
	public static final int REQUEST_GALLERY = 160;
	public static final int REQUEST_CAMERA = 161;
	public static final int REQUEST_CROP = 162;

	/** Side in px of the square picture the crop step returns. */
	private static final int CROP_SIZE = 200;

	/**
	 * A copy of bitmap with its corners rounded by radius px.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The drawable drawn into a bitmap with rounded corners.
	 */
	public static Drawable toRoundCorner(Drawable drawable, int pixels) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return new BitmapDrawable(toRoundCorner(bitmap, pixels));
	}

	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		return BitmapFactory.decodeResource(act.getResources(), resId);
	}

	/**
	 * The file name of a picture URL: the last part of its path, without the query.
	 */
	public static String getFName(String url) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Downloads the picture at url, scaled down to at most width px wide (aspect kept).
	 * 
	 * @throws IOException when it cannot be read or is no picture
	 */
	public static Bitmap readImgFile(String url, int width) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		byte[] data;
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			data = bos.toByteArray();
		} finally {
			in.close();
			conn.disconnect();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		while (width > 0 && opts.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bmp == null) {
			throw new IOException("not a picture: " + url);
		}
		if (width > 0 && bmp.getWidth() > width) {
			int height = bmp.getHeight() * width / bmp.getWidth();
			bmp = Bitmap.createScaledBitmap(bmp, width, height > 0 ? height : 1, true);
		}
		return bmp;
	}

	/**
	 * Writes bitmap to external storage + imgPath + fname (PNG for ".png" names, JPEG otherwise).
	 */
	public static void saveImage(Bitmap bitmap, String imgPath, String fname) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory() + imgPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(Environment.getExternalStorageDirectory() + imgPath + fname);
		FileOutputStream out = new FileOutputStream(f);
		try {
			if (fname.toLowerCase().endsWith(".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * The choice made in the picture dialog: 0 opens the gallery, 1 the camera, which writes its
	 * photo to external storage / imgName.
	 */
	public static void dialogBack(Activity activity, int index, String imgName) {
		if (index == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		} else if (index == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (hasSdcard()) {
				// an old photo must not be taken for the new one when the camera is cancelled
				File photo = new File(Environment.getExternalStorageDirectory(), imgName);
				photo.delete();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			}
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	/**
	 * Carries on from onActivityResult: a picked or taken picture goes to the crop step, and the
	 * cropped picture (Bitmap extra "data") goes to listener.updateImgView. Other request codes
	 * and cancelled steps are left alone.
	 */
	public static void picBack(int requestCode, Activity activity, Intent data, String imgName,
			PicListener listener) {
		switch (requestCode) {
		case REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				startPhotoZoom(activity, data.getData());
			}
			break;
		case REQUEST_CAMERA:
			File photo = new File(Environment.getExternalStorageDirectory(), imgName);
			if (hasSdcard() && photo.exists()) {
				startPhotoZoom(activity, Uri.fromFile(photo));
			} else if (!hasSdcard()) {
				Toast.makeText(activity, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case REQUEST_CROP:
			if (data != null) {
				listener.updateImgView(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the system crop screen on uri: a square of CROP_SIZE px, returned as extra "data".
	 */
	private static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	private static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
