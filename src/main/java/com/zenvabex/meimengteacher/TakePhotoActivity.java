/*
 * Shows a full-screen portrait camera preview on a SurfaceView, saves photos to the device's image
 * gallery, and lets the user switch cameras, open an image grid, or move to CameraTranscribeTest.
 * The surface callbacks own the camera's lifecycle: surfaceCreated opens it, surfaceChanged
 * (through initCamera) starts the preview, and surfaceDestroyed releases it. A tap on the shutter
 * button calls takePicture. myJpegCallback then decodes the JPEG at half size, rotates it 90
 * degrees, hands it to saveJpeg and restarts the preview. The shared flags isPreview and
 * safeToTakePicture gate the capture so only one picture is in flight at a time.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.utils.StringUtil;

import java.io.IOException;

public class TakePhotoActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {
	private static final String tag = "yan";
	private ImageButton close_btn, xiangji, selectimage, takephoto, luxiang;
	private SurfaceView surfaceview;
	/**
	 * True from startPreview until the next stopPreview; initCamera reads it to decide whether a
	 * running preview must be stopped first.
	 */
	private boolean isPreview = false;
	private SurfaceHolder mySurfaceHolder = null;
	private Camera myCamera = null;
	private Bitmap mBitmap = null;
	private Camera.AutoFocusCallback myAutoFocusCallback = null;
	/**
	 * True only between a started preview and the next capture, so a second tap made before the
	 * JPEG callback finishes is ignored.
	 */
	private boolean safeToTakePicture = false;
	/**
	 * Id of the camera currently open, starting at 0 by field default; the xiangji button reads
	 * its facing to decide which way to switch.
	 */
	private int cameraPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);

		setContentView(R.layout.takephoto);
		close_btn = (ImageButton) findViewById(R.id.close_btn);
		xiangji = (ImageButton) findViewById(R.id.xiangji);
		selectimage = (ImageButton) findViewById(R.id.selectimage);
		takephoto = (ImageButton) findViewById(R.id.takephoto);
		luxiang = (ImageButton) findViewById(R.id.luxiang);
		close_btn.setOnClickListener(this);
		xiangji.setOnClickListener(this);
		selectimage.setOnClickListener(this);
		luxiang.setOnClickListener(this);

		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		mySurfaceHolder = surfaceview.getHolder();
		mySurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// Registering this activity as the callback is what drives the camera: surfaceCreated
		// opens it, surfaceChanged starts the preview, and surfaceDestroyed releases it.
		mySurfaceHolder.addCallback(this);
		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The autofocus result is only logged; the shutter path never waits for focus before
		// capturing.
		myAutoFocusCallback = new Camera.AutoFocusCallback() {

			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					Log.i(tag, "myAutoFocusCallback: success...");
				} else {
					Log.i(tag, "myAutoFocusCallback: 失败了...");
				}
			}
		};
		takephoto.setOnClickListener(new PhotoOnClickListener());
		// The touch listener only tints the button, while the click listener set just above takes
		// the picture.
		takephoto.setOnTouchListener(new MyOnTouchListener());

	}

	public class MyOnTouchListener implements View.OnTouchListener {
		/**
		 * Both arrays are 20-entry 4x5 matrices for ColorMatrixColorFilter; on ACTION_UP the
		 * identity matrix in BT_NOT_SELECTED restores the background's original colors.
		 */
		public final float[] BT_SELECTED = new float[] { 2, 0, 0, 0, 2, 0, 2,
				0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0 };

		public final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the event unconsumed, so the click listener on the same
			// button still fires.
			return false;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// This runs after surfaceCreated and again on every size or format change, so initCamera
		// has to cope with a preview that is already running.
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// A camera still held from an earlier surface is released first, because Camera.open fails
		// while the device is held.
		if (myCamera != null) {
			myCamera.stopPreview();
			isPreview = false;
			myCamera.release();
			myCamera = null;
		}
		try {
			// If open throws, for example because another app holds the camera, a toast is shown
			// and myCamera stays null; the later paths check for null before using it.
			myCamera = Camera.open();
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
				Toast.makeText(this, "相机被占用,打开相机失败", Toast.LENGTH_LONG).show();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		try {
			if (myCamera != null) {
				myCamera.setPreviewDisplay(mySurfaceHolder);
			}
		} catch (IOException e) {
			// A camera with no preview display is of no use here, so it is released and nulled.
			if (myCamera != null) {
				myCamera.release();
				myCamera = null;
			}
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (myCamera != null) {

			// The preview callback is detached before stopping and releasing, so no frames are
			// delivered after the camera is gone.
			myCamera.setPreviewCallback(null);
			myCamera.stopPreview();
			isPreview = false;
			myCamera.release();
			myCamera = null;
		}
	}

	public void initCamera() {
		if (isPreview) {
			myCamera.stopPreview();
		}
		if (myCamera != null) {
			Camera.Parameters myParam = myCamera.getParameters();
			myParam.setPictureFormat(ImageFormat.JPEG);
			myParam.setPictureSize(1280, 960);
			myParam.setPreviewSize(960, 720);
			myCamera.setDisplayOrientation(90);
			myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			myCamera.startPreview();
			// This is set only after startPreview, because takePicture is valid only while a
			// preview runs.
			safeToTakePicture = true;
			myCamera.autoFocus(myAutoFocusCallback);
			isPreview = true;
		}
	}

	public class PhotoOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isPreview && (myCamera != null) && safeToTakePicture) {
				myCamera.takePicture(myShutterCallback, null, myJpegCallback);
				// takePicture stops the preview on its own, so the flag stays false until
				// myJpegCallback restarts the preview and resets it.
				safeToTakePicture = false;
			}
		}
	}

	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {

		}
	};

	Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			if (data != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 halves each dimension; for example a 1280x960 JPEG decodes to
				// 640x480, using a quarter of the memory.
				options.inSampleSize = 2;
				mBitmap = BitmapFactory
						.decodeByteArray(data, 0, data.length, options);
				myCamera.stopPreview();
				isPreview = false;
			}

			Matrix matrix = new Matrix();
			// Rotating 90 degrees turns a 640x480 bitmap into 480x640, matching the portrait
			// display orientation set on the camera.
			matrix.postRotate(90);
			Bitmap rotaBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);

			if (mBitmap != null && !mBitmap.isRecycled()) {

				// Only the rotated copy is saved, so the decoded source is recycled to free its
				// pixels.
				mBitmap.recycle();
			}

			if (rotaBitmap != null) {

				saveJpeg(rotaBitmap);
			}
			// The preview restarts and both flags are set again, so the next tap can capture.
			myCamera.startPreview();
			isPreview = true;
			safeToTakePicture = true;

		}
	};

	public void saveJpeg(Bitmap bm) {
		// The name comes from the current milliseconds and is passed as the image title;
		// insertImage returns the new entry's URI string, or null on failure, so a non-empty
		// result means the image was stored.
		String fileName = System.currentTimeMillis() + ".png";
		String imgPath = MediaStore.Images.Media.insertImage(
				getContentResolver(), bm, fileName, "");
		if (!StringUtil.getInstance().isEmpty(imgPath)) {
			System.out.println("已保存到相册");

		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		case R.id.xiangji:
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras();
			// Switching needs at least two cameras and one already open.
			if (cameraCount >= 2 && myCamera != null) {
				// The facing of the camera whose id is cameraPosition decides the switch
				// direction.
				Camera.getCameraInfo(cameraPosition, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					myCamera.stopPreview();
					myCamera.release();
					myCamera = null;
					myCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
					try {
						myCamera.setPreviewDisplay(mySurfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					myCamera.setDisplayOrientation(90);
					myCamera.startPreview();
					// Recording 1 makes the next tap read the front-facing camera's info and
					// switch back.
					cameraPosition = 1;
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					myCamera.stopPreview();
					myCamera.release();
					myCamera = null;
					myCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
					try {
						myCamera.setPreviewDisplay(mySurfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					myCamera.setDisplayOrientation(90);
					myCamera.startPreview();
					cameraPosition = 0;
				}
			}
			break;
		case R.id.selectimage:
			startActivity(new Intent(TakePhotoActivity.this,
					GridViewImageActivity.class));
			finish();
			break;
		case R.id.luxiang:
			// The camera is released before CameraTranscribeTest starts, so that activity can open
			// it.
			if (myCamera != null) {
				myCamera.stopPreview();
				isPreview = false;
				myCamera.release();
				myCamera = null;
			}
			Intent intent = new Intent(getApplicationContext(), CameraTranscribeTest.class );
			startActivity(intent);
			finish();
			break;
		}
	}

}
