package com.tortavan.etaoke.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.LogUtils;

import java.io.InputStream;

/**
 * "拍照 / 从相册选择 / 取消" 选择框。拍照、选图按钮的点击交给构造时传入的监听；
 * 所选图片暂存在 ImageTools.TEMP_PATH + uploadFileName。
 */
public class SelectPicDialog extends Dialog {

	/** 待上传图片在 ImageTools.TEMP_PATH 下的文件名 */
	public static String uploadFileName = "upload_pic.jpg";

	public SelectPicDialog(Activity context, View.OnClickListener itemsOnClick, DataPref dataPref) {
		super(context, R.style.dialog);
		setContentView(R.layout.select_pic_dialog);
		findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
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
	 * 处理选图(3021)、拍照(3022)、裁剪(3023)的返回：图片缩到最长边不超过 maxSize，
	 * 存为 TEMP_PATH + uploadFileName 后返回；取消或读不到图片返回 null。
	 */
	public Bitmap onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, int maxSize) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		String path = ImageTools.TEMP_PATH + uploadFileName;
		Bitmap bitmap = null;
		try {
			if (data != null && data.getData() != null) {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} else {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		if (bitmap == null) {
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > maxSize) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longest,
					bitmap.getHeight() * maxSize / longest, true);
		}
		ImageTools.saveJPGE(bitmap, path);
		return bitmap;
	}
}
