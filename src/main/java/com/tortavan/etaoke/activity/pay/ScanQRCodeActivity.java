/*
 * Scans a customer's payment QR code with the camera and submits it to the server for
 * verification. Frames are decoded one at a time: openCamera asks for a single preview frame, the
 * preview callback hands it to a background decode thread, and decode posts success or failure
 * back to the UI handler. A failure asks for another frame, and a success sends the text to
 * verify. The reply shows a dialog that either closes the screen or resumes scanning. The camera
 * and the decode thread live from onResume to onPause.
 */
package com.tortavan.etaoke.activity.pay;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.net.protocol.RequestVerifyQRCodeProtocol;
import com.tortavan.etaoke.utils.DialogUtil;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫码收款：用摄像头扫描顾客出示的付款二维码（payment_id 18），扫到后提交服务器验证并显示收款结果
 */
public class ScanQRCodeActivity extends TitleBarActivity implements SurfaceHolder.Callback {

	private SurfaceHolder mSurfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; openCamera needs a ready surface for
	 * setPreviewDisplay.
	 */
	private boolean mHasSurface;
	private Camera mCamera;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Used only on the decode thread; its hints are set once in onCreate and its state is reset
	 * after every frame.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private int mPaymentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(getIntent().getStringExtra("title"));
		// Defaults to 18 when the caller passes no payment_id; the value is sent unchanged in
		// verify.
		mPaymentId = getIntent().getIntExtra("payment_id", 18);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting formats to QR_CODE keeps the reader from trying every barcode type on each
		// frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		mReader.setHints(hints);
	}

	@Override
	public View createContentView() {
		View contentView = inflate(R.layout.activity_scan_qrcode);
		SurfaceView previewView = (SurfaceView) contentView.findViewById(R.id.preview_view);
		mSurfaceHolder = previewView.getHolder();
		mSurfaceHolder.addCallback(this);
		return contentView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is built on every resume because onPause quits the previous one, and a quit
		// HandlerThread cannot be started again.
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// If the surface already exists, the camera is opened here. Otherwise surfaceCreated opens
		// it once the surface is ready.
		if (mHasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The camera closes before the thread quits, and closeCamera clears the one-shot callback,
		// so no new frame is posted to the decode handler after its looper stops.
		closeCamera();
		mDecodeThread.quit();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void openCamera() {
		// Both onResume and surfaceCreated can call this; the early return keeps a single camera
		// open.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
			// Starts the frame loop; without this first request no frame is ever decoded.
			requestFrame();
		} catch (Exception e) {
			// Releases a camera that opened but then failed, for example in setPreviewDisplay, so
			// it is not held while the screen stays up.
			closeCamera();
			showCenterToast(R.string.open_camera_fail, Toast.LENGTH_SHORT);
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 取下一帧预览交给解码线程
	 */
	private void requestFrame() {
		if (mCamera != null) {
			// One-shot: each registration delivers a single frame, and the next is requested only
			// after a decode miss or a scan-again tap, so at most one frame is in flight.
			mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					// Width and height travel in arg1 and arg2 and the bytes in obj, matching how
					// the decode handler unpacks them.
					mDecodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 在解码线程中运行，结果以 decode_succeeded / decode_failed 发回界面线程
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// Reads the leading width*height bytes as luminance over the whole frame with no crop;
			// a 640x480 preview gives 307200 luminance bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有可识别的二维码
		} finally {
			// Clears decoder state for the next frame whether or not this one decoded.
			mReader.reset();
		}
		if (result != null) {
			getDefaultHandler().obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			getDefaultHandler().sendEmptyMessage(R.id.decode_failed);
		}
	}

	private void verify(String code) {
		showProgressDialog(R.string.loading);
		RequestVerifyQRCodeProtocol protocol = new RequestVerifyQRCodeProtocol(this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		params.put("payment_id", String.valueOf(mPaymentId));
		params.put("qrcode", code);
		protocol.setInput(params);
		protocol.request();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode_failed:
			// Keeps scanning: after a miss, nothing else requests the next frame.
			requestFrame();
			break;
		case R.id.decode_succeeded:
			verify((String) msg.obj);
			break;
		case RequestVerifyQRCodeProtocol.REQUEST_VERIFY_QRCODE_SUCCESS:
			dismissProgressDialog();
			DialogUtil.showQrCodeVerifySuccessTip(this, (ReceiptOrder) msg.obj,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			break;
		case RequestVerifyQRCodeProtocol.REQUEST_VERIFY_QRCODE_FAIL:
		case RequestVerifyQRCodeProtocol.REQUEST_VERIFY_TIMEOUT:
			dismissProgressDialog();
			// Uses the server's message if the reply carried one, otherwise the generic error
			// text.
			String tip = msg.obj != null ? (String) msg.obj : getString(R.string.errorMsg);
			DialogUtil.showQrCodeVerifyFailTip(this, tip, getString(R.string.scan_again),
					getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Scan again only restarts the frame loop; the preview is still
							// running from openCamera.
							requestFrame();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			break;
		}
	}
}
