/*
 * Produces one square JPEG file for the calling screen and returns its path. Without a "path"
 * extra it runs a camera preview, and a capture is written to disk on a worker thread. That thread
 * reports through mHandler to onHandleMessage, which starts the system crop on the same file. With
 * a "path" extra the camera is skipped, that file goes straight to cropping, and the gallery
 * button can replace it with a copy of a picked image. OK returns RES_CODE_GET_PHOTO_SUCCESS with
 * the path; cancel or back deletes the current file and returns RES_CODE_TAKE_PHOTO_FAIL.
 */
package com.tortavan.etaoke.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.manager.SoundManager;
import com.tortavan.etaoke.utils.FileUtils;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePictureActivity extends TortavanBaseActivity implements View.OnClickListener{
	
	/**
	 * Request codes matched in onActivityResult for the crop screen and the gallery picker.
	 */
	public static final int REQ_CODE_PHOTO_CROP = 201;
	public static final int REQ_CODE_PHOTO_PICK = 202;
	
	/**
	 * Result codes for the caller: 203 comes with a "path" extra, and 204 comes with no data.
	 */
	public static final int RES_CODE_GET_PHOTO_SUCCESS = 203;
	public static final int RES_CODE_TAKE_PHOTO_FAIL = 204;
	
	/**
	 * Messages posted by the save thread in TakePictureCallback.
	 */
	private static final int SAVE_PIC_SUCCESS = 301;
	private static final int SAVE_PIC_FAIL = 302;
	
	private Button mSave;
	private Button mCancel;
	private ImageView mBreviarySmall;
	private ImageButton mDelPic;
	private ImageView mBreviaryLarge; 
	private SurfaceView mSurfaceView;
	private Button mTakePic;
	private Button mReTakePic;
	private Camera camera;
	/**
	 * The current picture file. It is set from the "path" extra, by the save thread or by a
	 * gallery copy, overwritten in place by the crop, and deleted on cancel or retake.
	 */
	private File imageFile;
	private Button mRePickImage;
	
	private Intent intent;
	private Handler mHandler;
	/**
	 * False when a "path" extra was given; it picks camera mode or file mode in initView,
	 * deletePicture and onActivityResult.
	 */
	private boolean isTakePic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = getDefaultHandler();
		
		setContentView(R.layout.take_picture);
		Intent intent = getIntent(); 
		if (intent != null){
			Bundle extras = intent.getExtras();
			if (extras != null){
				// Any non-null "path" extra switches to file mode; the file is not checked for
				// existence here.
				String path = (String) extras.get("path");
				if (path != null){
					isTakePic = false;
					imageFile = new File(path);
				}
			}
		}
		
		initView(isTakePic);
	}
	
	
	private void initView(boolean isTakePic){
		mSave = (Button) findViewById(R.id.ok);
		mCancel = (Button) findViewById(R.id.cancel);
		mBreviarySmall = (ImageView) findViewById(R.id.breviary_small);
		mDelPic = (ImageButton) findViewById(R.id.delete_pic);
		mBreviaryLarge = (ImageView) findViewById(R.id.breviary_large);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mTakePic = (Button) findViewById(R.id.take_picture_btn);
		mReTakePic = (Button) findViewById(R.id.re_take_picture_btn);
		mRePickImage = (Button) findViewById(R.id.re_pick_picture_btn);  
				
		mTakePic.setOnClickListener(this);
		mReTakePic.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mDelPic.setOnClickListener(this);
		mRePickImage.setOnClickListener(this);
		
		if (isTakePic){
			SurfaceHolder holder = mSurfaceView.getHolder();
			// Fixes the preview buffer at 176x144. The push-buffers type is the legacy setting
			// that early Android versions need for a camera preview, and later versions ignore it.
			holder.setFixedSize(176,144);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.setKeepScreenOn(true);
			// The camera is opened when the surface is created and released when it is destroyed,
			// so its lifetime follows the SurfaceView.
			holder.addCallback(new SurfaceHolderCallback());
		} else {
			mSurfaceView.setVisibility(View.GONE);
			mBreviaryLarge.setVisibility(View.VISIBLE); 
			mTakePic.setVisibility(View.GONE);
			mReTakePic.setVisibility(View.GONE);
			mRePickImage.setVisibility(View.VISIBLE);
			// In file mode cropping starts right away from onCreate.
			startPhotoCrop(Uri.fromFile(imageFile), REQ_CODE_PHOTO_CROP);
		}
		
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case SAVE_PIC_SUCCESS:
			mSurfaceView.setVisibility(View.GONE);
			mBreviaryLarge.setVisibility(View.VISIBLE); 
			// The crop reads and writes the same file, so the saved capture is replaced by its
			// cropped version.
			startPhotoCrop(Uri.fromFile(imageFile), REQ_CODE_PHOTO_CROP);
			
			break;
		case SAVE_PIC_FAIL:
			showCenterToast(getString(R.string.save_pic_fail), Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.cancel:
			cancel();
			break;
		case R.id.ok:
			if (imageFile != null){
				intent = new Intent();
				intent.putExtra("path", imageFile.getPath());
				setResult(RES_CODE_GET_PHOTO_SUCCESS, intent);
				finish();
			} else {
				showCenterToast(getString(R.string.have_not_take_pic), Toast.LENGTH_LONG);
			}
			break;
		case R.id.take_picture_btn:
			takePicture();
			break;
		case R.id.re_take_picture_btn:
			deletePicture();
			mTakePic.setVisibility(View.VISIBLE);
			mReTakePic.setVisibility(View.GONE);
			break;
		case R.id.re_pick_picture_btn:
			pickPicture();
			break;
		case R.id.delete_pic: 
			deletePicture();
			break;
		default: 
			break;
		}
	}

	private void pickPicture() {
		intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		startActivityForResult(intent, REQ_CODE_PHOTO_PICK);
	}
	
	@Override
	public void onBackPressed() {
		cancel();
		super.onBackPressed();
	}
	
	/**
	 * Deletes whatever file is current, including a file passed in through the "path" extra,
	 * before returning 204.
	 */
	private void cancel() {
		if (imageFile != null && imageFile.exists()){
			imageFile.delete();
		}
		setResult(RES_CODE_TAKE_PHOTO_FAIL);
		finish();
	}
	
	private void deletePicture(){
		if (imageFile != null && imageFile.exists()){
			imageFile.delete();
		}
		// Camera mode goes back to live preview and clears the thumbnails. File mode has no
		// preview to return to, so it finishes without setting a result here.
		if (isTakePic){
			mSurfaceView.setVisibility(View.VISIBLE);
			mBreviaryLarge.setVisibility(View.GONE);
			mBreviaryLarge.setImageBitmap(null);
			mBreviarySmall.setImageBitmap(null);
			mDelPic.setVisibility(View.GONE);
			mReTakePic.setVisibility(View.GONE);
			mTakePic.setVisibility(View.VISIBLE);
		} else {
			finish(); 
		}
	}
	
	public void takePicture() { 
		if (camera != null){
			// A picture is taken only after a successful autofocus; if focus fails, nothing
			// happens and the user gets no message.
			camera.autoFocus( new Camera.AutoFocusCallback(){
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						camera.takePicture(new Camera.ShutterCallback() {
							@Override
							public void onShutter() {
								SoundManager.getInstance(TakePictureActivity.this).playImmediately(8);
							}
						}, null, new TakePictureCallback());
					}
				}
			});
		}
	}

	private void startPhotoCrop(Uri uri, int reqCode) {
		if (uri == null) { 
			return;
		}
		// Implicit crop intent; not every device has an activity to handle it, and that case ends
		// in the catch below.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Square 400x400 output. Writing to the input uri with return-data false means the result
		// is in the file, not in the returned Intent.
		intent.putExtra("outputX", 400); 
		intent.putExtra("outputY", 400); 
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", uri);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
		intent.putExtra("return-data", false); 
		try {
			startActivityForResult(intent, reqCode);
		} catch (ActivityNotFoundException e) {
			LogUtils.e(e);
			showCenterToast(R.string.open_pick_activity_fail, Toast.LENGTH_LONG);
		}
	}
	
	private final class SurfaceHolderCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder){
			initCamera();
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops the preview and releases the camera so that a later surfaceCreated can open it
			// again.
			if (camera != null){
				camera.stopPreview(); 
				camera.release(); 
				camera = null;
			}
		}
	}

	private final class TakePictureCallback implements Camera.PictureCallback{
		@Override
		public void onPictureTaken(final byte[] data, Camera camera){
			// The JPEG is saved on a separate thread, and results go back through mHandler, so the
			// views are changed only in onHandleMessage.
			new Thread(new Runnable() {
				private FileOutputStream fos;
				@Override
				public void run() {
					if (StorageUtils.isSDCardAvailable()){
						// The file is named by the current time in milliseconds and placed in the
						// external camera dir when the SD card is available, otherwise in the
						// internal files dir.
						imageFile = new File(StorageUtils.getExternalCameraDir()  + "/" + System.currentTimeMillis() + ".jpg");
					} else {
						imageFile = new File(StorageUtils.getInternalFilesDir(TakePictureActivity.this) + "/" + System.currentTimeMillis() + ".jpg");
					}
					try {
						fos = new FileOutputStream(imageFile);
						fos.write(data);
						fos.flush();
						fos.close();
						mHandler.sendEmptyMessage(SAVE_PIC_SUCCESS);
					} catch (Exception e) {
						LogUtils.e(e);
						mHandler.sendEmptyMessage(SAVE_PIC_FAIL);
					} finally {
						if (fos != null){
							try {
								fos.close();
							} catch (IOException e) {
								LogUtils.e(e);
							}
						} 
					}
				}
			}).start();
		}
		
	}
	
	/**
	 * Opens the default camera rotated 90 degrees for both preview and saved JPEG, at quality 85
	 * and, where supported, 1024x768. Any parameter the device rejects makes setParameters throw, which leads to the
	 * catch below.
	 */
	private void initCamera() {
		try {
			if (camera == null){
				camera = Camera.open();
				camera.setDisplayOrientation(90);  
				Camera.Parameters paramters = camera.getParameters();
				paramters.setJpegQuality(85);
				// Frame rate 5 is set only when the device lists it among the supported rates.
				if (paramters.getSupportedPreviewFrameRates() != null && paramters.getSupportedPreviewFrameRates().contains(5)){
					paramters.setPreviewFrameRate(5);
				}
				paramters.setRotation(90);
				paramters.set("orientation", "portrait");
				
				// The picture size stays at the device default unless 1024x768 is in the supported
				// list.
				for (Camera.Size size : paramters.getSupportedPictureSizes()){
					if (size.width == 1024 && size.height == 768){
						paramters.setPictureSize(1024, 768);
					}
				}
				camera.setParameters(paramters);
				
				camera.setPreviewDisplay(mSurfaceView.getHolder());
				camera.startPreview();
				camera.autoFocus(null);
			} else {
				// When the camera is still open from an earlier surface, only the preview is
				// restarted.
				camera.startPreview();
			}
			
			
		} catch (Exception e) {
		   showCenterToast(R.string.open_camera_fail, Toast.LENGTH_LONG);
		   // Releasing on failure leaves camera null, so the next surfaceCreated tries a full open
		   // again.
		   releaseCamera();
		   LogUtils.e(e);
		}
	}
	
	private void releaseCamera() {  
        if (camera != null) {  
        	camera.release();
            camera = null;  
        }  
    }  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_PHOTO_CROP){
			if (resultCode == RESULT_OK){
				// The same bitmap goes to the large preview and the thumbnail; in camera mode the
				// buttons switch to retake and delete.
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				mBreviaryLarge.setImageBitmap(bitmap);
				mBreviarySmall.setImageBitmap(bitmap);
				if (isTakePic){
					mTakePic.setVisibility(View.GONE);
					mReTakePic.setVisibility(View.VISIBLE);
					mDelPic.setVisibility(View.VISIBLE);
				}
			} else if (resultCode == RESULT_CANCELED){
				deletePicture();
			}
		} else if (requestCode == REQ_CODE_PHOTO_PICK){
			if (resultCode == RESULT_OK){
				if (data != null){
					Uri originalUri = data.getData();
					if (originalUri != null){
						ContentResolver resolver = getContentResolver();
						// The picked image is copied into the camera or internal directory under
						// its original name prefixed with the current time, and the copy is
						// cropped, leaving the gallery file untouched.
						String srcPath = FileUtils.getFilePathByUri(resolver, originalUri);
						// For example, a source ending in /DCIM/a.jpg becomes the current
						// milliseconds followed by _a.jpg in the target directory, and the copy is
						// skipped if that name already exists.
						String fileName = System.currentTimeMillis() + "_" + srcPath.substring(srcPath.lastIndexOf("/")+1);
						String desPath = null;
						if (StorageUtils.isSDCardAvailable()){
							desPath = StorageUtils.getExternalCameraDir() + "/" + fileName;
						} else {
							desPath = StorageUtils.getInternalFilesDir(this) + "/" + fileName;
						}
						if (!FileUtils.exists(desPath)){
							FileUtils.copyFile(srcPath, desPath);
						}
						imageFile = new File(desPath);
						startPhotoCrop(Uri.fromFile(imageFile), REQ_CODE_PHOTO_CROP);
					}
				}
			}
		}
	}
	
}
