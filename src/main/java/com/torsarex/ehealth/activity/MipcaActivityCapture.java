/*
 * QR scanner: while the activity is resumed and its preview surface exists, the back camera
 * streams preview frames to onPreviewFrame. One frame at a time goes to a background
 * HandlerThread, where zxing looks for a QR code. The outcome is posted back through mHandler to
 * onDecoded, which either lets the next frame through or closes the camera and returns the text.
 * The camera is opened only from onResume or surfaceCreated, whichever finds both ready, and is
 * released in onPause.
 */
package com.torsarex.ehealth.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torsarex.ehealth.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码：相机预览帧交给 zxing 解码，扫到二维码后以 "result" 返回其内容
 */
public class MipcaActivityCapture extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview;
	private Camera camera;
	private boolean hasSurface;
	private int previewWidth;
	private int previewHeight;

	/**
	 * Used only on the decode thread once onCreate has set its hints, which limit it to QR codes
	 * read as UTF-8.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/** A frame is being decoded; frames arriving meanwhile are skipped. Main thread only. */
	private boolean decoding;
	/** A code was found; nothing more is decoded. */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initToolbar(R.string.capture_title, true);
		preview = (SurfaceView) findViewById(R.id.capture_preview);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			// The camera needs a ready surface: it is opened in surfaceCreated.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// Without a surface, the callback added in onResume is still registered; removing it stops
		// surfaceCreated from opening the camera while the activity is paused.
		if (!hasSurface) {
			preview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Tasks still queued on the decode thread are dropped when its looper quits.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
			// Turns only the on-screen preview to portrait; the frames passed to onPreviewFrame
			// keep the sensor's size, which is read next.
			camera.setDisplayOrientation(90);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			cameraError();
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is in use or not permitted.
			cameraError();
		}
	}

	private void cameraError() {
		// Releases a camera that was opened before a later step threw; the dialog's Runnable then
		// finishes the activity.
		closeCamera();
		showMyDialog(getString(R.string.capture_camera_error), new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Called on the main thread for every preview frame (NV21, previewWidth x previewHeight); one
	 * frame at a time is decoded on the decode thread.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || done || data == null) {
			return;
		}
		decoding = true;
		// Copied into the decode task so that it does not read these fields from the other thread.
		final int width = previewWidth;
		final int height = previewHeight;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final Result result = decode(data, width, height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onDecoded(result);
					}
				});
			}
		});
	}

	/**
	 * Decode thread: the luminance (Y) plane of the frame is binarized and searched for a QR
	 * code; null when there is none.
	 */
	private Result decode(byte[] data, int width, int height) {
		// The Y plane alone takes width x height bytes, for example 307200 for 640 x 480; a
		// shorter buffer cannot hold it.
		if (data.length < width * height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			return null;
		} finally {
			// Clears the reader's state after every attempt, found or not, so the next frame
			// starts fresh.
			reader.reset();
		}
	}

	private void onDecoded(Result result) {
		// Cleared first, so that when no code was found the next preview frame is decoded.
		decoding = false;
		// A result that arrives after a code was already taken, or while the activity is closing,
		// is dropped.
		if (result == null || done || isFinishing()) {
			return;
		}
		done = true;
		closeCamera();
		Intent data = new Intent();
		data.putExtra("result", result.getText());
		setResult(RESULT_OK, data);
		finish();
	}
}
