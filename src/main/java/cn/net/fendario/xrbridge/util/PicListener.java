package cn.net.fendario.xrbridge.util;

import android.content.Intent;

/**
 * Called by ImgUtil.picBack with the cropped picture: the Bitmap is the Parcelable extra "data".
 */
public interface PicListener {
	void updateImgView(Intent data);
}
