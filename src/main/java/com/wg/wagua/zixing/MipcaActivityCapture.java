/*
 * Scans a barcode from the camera preview. Once a surface exists, the camera is opened and asked
 * for one preview frame, which zxing then decodes. A failed decode requests the next one-shot
 * frame 200 ms later, so frames are pulled one at a time. The first decoded text is returned as
 * RESULT_OK under "result" and the activity finishes. onPause closes the camera, and hasSurface
 * lets onResume reopen it when the surface survived the pause.
 */
package com.wg.wagua.zixing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wg.wagua.R;
import com.wg.wagua.common.BaseActivity;
import com.wg.wagua.utils.MUtils;

/**
 * 二维码扫描：相机预览帧交给 zxing 解码，结果放在 extras 的 "result" 中返回
 *
 */
public class MipcaActivityCapture extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	@ViewInject(R.id.ll_title_left)
	private LinearLayout llLeftBack;
	@ViewInject(R.id.tv_title_content)
	private TextView tvTitle;
	@ViewInject(R.id.sv_capture_preview)
	private SurfaceView surfaceView;

	private Camera camera;
	/**
	 * Set by the surface callbacks, because the camera needs a live surface to preview into.
	 */
	private boolean hasSurface;
	/**
	 * Once true, no frame is decoded or requested, so a late callback cannot deliver a second
	 * result.
	 */
	private boolean done;
	private int previewWidth;
	private int previewHeight;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler();
	// 没解出来时隔一会儿再取一帧
	private final Runnable requestFrame = new Runnable() {
		@Override
		public void run() {
			if (camera != null && !done) {
				camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
			}
		}
	};

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_capture);
	}

	@Override
	public void initView() {
		ViewUtils.inject(this);
		llLeftBack.setOnClickListener(this);
		tvTitle.setText("扫一扫");
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		}
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			// Stops a second open when both surfaceCreated and onResume run.
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null when there is no back camera. Throwing sends that case to
			// the same cleanup and toast as other failures.
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			Camera.Size size = parameters.getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// Rotates only the on-screen preview. The frame bytes passed to decode stay in sensor
			// orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame, and further frames come only through
			// requestFrame.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			LogUtils.e("open camera failed: " + e);
			closeCamera();
			MUtils.toast(context, "无法打开相机，请检查相机权限");
		}
	}

	private void closeCamera() {
		// Drops any pending frame request first, so it cannot reach a released camera.
		handler.removeCallbacks(requestFrame);
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}
			// release runs even if stopping failed. Setting camera to null marks it closed for
			// requestFrame and openCamera.
			camera.release();
			camera = null;
		}
	}

	/**
	 * 解码一帧 NV21 预览数据；解出后返回结果并关闭
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (done || data == null) {
			return;
		}
		if (camera != null) {
			// The size is read again from the camera that delivered the frame.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		}
		String text = decode(data, previewWidth, previewHeight);
		if (text == null) {
			handler.postDelayed(requestFrame, 200);
			return;
		}
		done = true;
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private String decode(byte[] data, int width, int height) {
		// NV21 starts with width*height luminance bytes, so shorter data or a zero size is
		// skipped. Example: 640x480 needs at least 307200 bytes.
		if (width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		try {
			// Uses the whole frame's Y plane, with no crop and no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Resets the reader after every attempt, whether it succeeded or failed.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only marks the surface gone; onPause is what closes the camera.
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (hasSurface) {
			openCamera(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		closeCamera();
	}
}
