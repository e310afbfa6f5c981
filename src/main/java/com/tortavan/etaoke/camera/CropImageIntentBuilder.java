/*
 * Holds fixed crop settings and builds an Intent for the system crop screen from them.
 * setSourceImage must be called before getIntent, or the Intent carries a null data Uri. It can be
 * called again to reuse the same settings for another image.
 */
package com.tortavan.etaoke.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 组装系统裁剪界面（com.android.camera.action.CROP）的 Intent：按比例裁剪、输出到 saveUri
 */
public class CropImageIntentBuilder {

	private final int mAspectX;
	private final int mAspectY;
	private final int mOutputX;
	private final int mOutputY;
	private final Uri mSaveUri;
	private Uri mSourceImage;

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
		mAspectX = aspectX;
		mAspectY = aspectY;
		mOutputX = outputX;
		mOutputY = outputY;
		mSaveUri = saveUri;
	}

	public void setSourceImage(Uri sourceImage) {
		mSourceImage = sourceImage;
	}

	public Intent getIntent(Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mSourceImage, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", mAspectX);
		intent.putExtra("aspectY", mAspectY);
		intent.putExtra("outputX", mOutputX);
		intent.putExtra("outputY", mOutputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// With return-data false, the crop screen writes the result as JPEG to mSaveUri instead of
		// returning it in the result Intent.
		intent.putExtra("output", mSaveUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		return intent;
	}
}
