/*
 * Offers a choice of photo source and, outside Weipos mode, runs the image flow itself. A button
 * starts the camera or a gallery chooser, and the host activity forwards the result to
 * onActivityResult. That first starts a square crop, then on the crop result loads, shrinks and
 * re-saves the image. Every step uses one temp file built from ImageTools.TEMP_PATH and the static
 * uploadFileName, so all dialogs share it.
 */
package com.tortavan.etaoke.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.restaurant.WeChatShopSettingActivity;
import com.tortavan.etaoke.camera.CropImageIntentBuilder;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.LogUtils;

import java.io.File;
import java.io.InputStream;

/**
 * "拍照 / 从相册选择 / 取消" 选择框。拍照、选图按钮的点击交给构造时传入的监听（微POS 走它的拍照服务）；
 * 非微POS 时本框打开系统相机(CAMERA_WITH_DATA)或相册(SELECT_PICKED_LOCALTION)，再裁剪(PHOTO_PICKED_WITH_DATA)。所选图片暂存在 ImageTools.TEMP_PATH + uploadFileName。
 */
public class SelectPicDialog extends Dialog {

	/** 待上传图片在 ImageTools.TEMP_PATH 下的文件名 */
	public static String uploadFileName = "upload_pic.jpg";

	public SelectPicDialog(final Activity context, final View.OnClickListener itemsOnClick, final DataPref dataPref) {
		super(context, R.style.dialog);
		setContentView(R.layout.select_pic_dialog);
		View.OnClickListener pick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener always runs first on both photo buttons; only when
				// getIsWeipos() is false does the dialog launch the camera or picker itself, with
				// the request code chosen by the pressed button.
				itemsOnClick.onClick(v);
				if (!dataPref.getIsWeipos()) {
					Intent intent;
					if (v.getId() == R.id.btn_take_photo) {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full image into the temp file, which then serves
						// as the crop source.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageTools.TEMP_PATH + uploadFileName)));
					} else {
						intent = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null);
					}
					context.startActivityForResult(intent, v.getId() == R.id.btn_take_photo ? WeChatShopSettingActivity.CAMERA_WITH_DATA : WeChatShopSettingActivity.SELECT_PICKED_LOCALTION);
				}
			}
		};
		findViewById(R.id.btn_take_photo).setOnClickListener(pick);
		findViewById(R.id.btn_pick_photo).setOnClickListener(pick);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 以屏幕宽度显示在 (x, y) 处 */
	public void showDialog(int x, int y, int[] resolution) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = x;
		lp.y = y;
		lp.width = resolution[0];
		window.setAttributes(lp);
		show();
	}

	/**
	 * 处理拍照(CAMERA_WITH_DATA)、选图(SELECT_PICKED_LOCALTION)的返回：打开裁剪（maxSize 见方，输出到 TEMP_PATH + uploadFileName），返回 null；
	 * 裁剪(PHOTO_PICKED_WITH_DATA)的返回：图片缩到最长边不超过 maxSize，存为 TEMP_PATH + uploadFileName 后返回；取消或读不到图片返回 null。
	 */
	public Bitmap onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, int maxSize) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		String path = ImageTools.TEMP_PATH + uploadFileName;
		// Every request code other than the crop one is treated as a camera or gallery return. The
		// crop writes its output to the same temp path, so the crop result is read from there.
		if (requestCode != WeChatShopSettingActivity.PHOTO_PICKED_WITH_DATA) {
			Uri output = Uri.fromFile(new File(path));
			CropImageIntentBuilder crop = new CropImageIntentBuilder(1, 1, maxSize, maxSize, output);
			// For the camera the source is the file it just wrote; for the gallery it is the
			// content Uri returned in data.
			crop.setSourceImage(requestCode == WeChatShopSettingActivity.CAMERA_WITH_DATA ? output : data.getData());
			activity.startActivityForResult(crop.getIntent(activity), WeChatShopSettingActivity.PHOTO_PICKED_WITH_DATA);
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
			// If the crop left no readable file, the image is read from the Uri carried by the
			// crop result instead.
			if (bitmap == null && data != null && data.getData() != null) {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		if (bitmap == null) {
			return null;
		}
		// Scales proportionally so the longest side equals maxSize: 1600×1200 with maxSize 800
		// gives 1600*800/1600 = 800 by 1200*800/1600 = 600. Multiplying before dividing keeps
		// integer division from losing precision. The result then overwrites the temp file, so the
		// file matches the returned bitmap.
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > maxSize) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longest,
					bitmap.getHeight() * maxSize / longest, true);
		}
		ImageTools.saveJPGE(bitmap, path);
		return bitmap;
	}
}
