/*
 * Records a short video with sound from the device camera in full-screen landscape, showing a live
 * preview and a seconds countdown, then passes the saved file to a gallery screen. The surface
 * callback opens the camera and starts the preview once the SurfaceView exists. The button either
 * releases that camera and drives a MediaRecorder into a new MP4 under the app's Video folder, or
 * stops the recording. A one-second timer runs the countdown on the UI thread and ends the
 * recording itself once the count passes zero; both stop paths release the recorder, have the
 * media scanner index the file, pass its path on as "path", and then try to reopen the preview.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CameraTranscribeTest extends Activity implements View.OnClickListener {

	private SurfaceView mSurfaceview;
	private int sdkVersion;
	private int videocode;
	private ImageButton startBut;
	/**
	 * True while the next button press starts a recording; every start and every stop path flips
	 * it once.
	 */
	private boolean readyToRecord = true;
	/**
	 * True while the camera preview runs; onClick checks it before releasing the camera so
	 * MediaRecorder can take the camera over.
	 */
	private boolean isPreview;
	private File mRecVideoFile; // 录制视频文件
	private File dir;// 录制的目录
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private SurfaceHolder surfaceHolder;
	private String videoPath;
	private boolean recording;
	private TextView times;
	/**
	 * Seconds left on the countdown; each tick subtracts one before showing it, so from 16 the
	 * label reads 00:15 after one second and recording ends on the seventeenth tick.
	 */
	private int recLen = 16;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.trans);
		// Build.VERSION.SDK holds the API level as a string, hence the parse.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		init();
	}

	public void init() {
		startBut = (ImageButton) findViewById(R.id.start);
		times = (TextView) findViewById(R.id.time);
		startBut.setOnClickListener(this);
		mSurfaceview = (SurfaceView) findViewById(R.id.surface);
		// newFilePath returns the folder without a trailing slash, e.g. ".../meimeng", so this
		// gives ".../meimeng/Video/"; mkdirs also creates any missing parents.
		String path = newFilePath() + "/Video/";
		dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		surfaceHolder = mSurfaceview.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			// 在surface销毁时激发
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Gives the camera back when the surface goes away, and clears the fields so later
				// code sees the surface and recorder as gone.
				if (camera != null) {
					if (isPreview) {
						camera.stopPreview();
						isPreview = false;
					}
					camera.release();
					camera = null;
				}
				mSurfaceview = null;
				surfaceHolder = null;
				mediaRecorder = null;
			}

			// 在surface创建时激发
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Camera.open() takes the first back-facing camera and throws if another
					// client holds it, which lands in the catch below.
					camera = Camera.open();

					Camera.Parameters parameters = camera.getParameters();
					parameters.setPreviewFrameRate(15);
					parameters.setPictureFormat(ImageFormat.JPEG);
					parameters.set("jpeg-quality", 100);
					// 设置摄像头

					camera.setParameters(parameters);
					// 获展示相机获取的图形
					camera.setPreviewDisplay(holder);
					// 启动预览
					camera.startPreview();
					// 把打开预览的函数的返回值变为true
					isPreview = true;
					// 获取Camera参数
					Camera.Parameters parameterss = camera.getParameters();
					parameterss.getSupportedPreviewSizes();
					videocode = 1000;

				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(CameraTranscribeTest.this, "相机被占用,打开相机失败", Toast.LENGTH_LONG).show();
					if (camera != null) {
						// 停止预览
						camera.stopPreview();
						// 清除系统中的Camera资源
						camera.release();
					}
					// 把Camera对象置为空
					camera = null;
					mSurfaceview = null;
					surfaceHolder = null;
					mediaRecorder = null;
					// If the camera cannot be opened or set up, this screen is replaced by
					// GrowRecordActivity.
					Intent intent = new Intent(getApplicationContext(),
							GrowRecordActivity.class);
					startActivity(intent);
					CameraTranscribeTest.this.finish();

				}
				// Runs after the try whether or not opening succeeded, so surfaceHolder is set
				// again even after the catch cleared it.
				surfaceHolder = holder;
			}

			// 在surface的大小发生改变时激发
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				surfaceHolder = holder;
			}
		});
		// Push-buffer surfaces are required for camera preview on Android before API 11 and
		// ignored on later versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onClick(View v) {
		if (readyToRecord) {

			startBut.setBackgroundDrawable(null);
			startBut.setBackgroundResource(R.drawable.stopshexiang);
			// Only one client can hold the camera, so the preview camera is released before
			// MediaRecorder opens it through VideoSource.CAMERA.
			if (isPreview) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			second = 0;
			minute = 0;
			hour = 0;
			// Restores the full countdown so each recording gets the same limit.
			recLen = 16;
			recording = true;
			mediaRecorder = new MediaRecorder(); // 创建mediarecorder对象
			// MediaRecorder needs its sources set before setProfile and its output file set before
			// prepare; other orders make these calls throw IllegalStateException.
			mediaRecorder.reset();
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			// 设置录制视频源为Camera(相机)
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 设置录制音频源为麦克风
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制视频的配置
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));

			try {
				// createTempFile adds random digits after the 32-character prefix and creates the
				// empty file, so each recording gets its own name within dir.
				mRecVideoFile = File.createTempFile(getUUID(), ".mp4", dir);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
				// Error exit goes through onBackPressed, which cancels the timer, releases the
				// recorder and opens TakePhotoActivity.
				onBackPressed();
				return;
			}

			// 设置输出文件名
			mediaRecorder.setOutputFile(mRecVideoFile.getAbsolutePath());

			try {
				// 准备录制
				mediaRecorder.prepare();

				// 开始录制
				mediaRecorder.start();
				Toast.makeText(this, "开始录制", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
				onBackPressed();
				return;
			}
			// First tick one second after start, then one per second. A cancelled Timer or an
			// already scheduled TimerTask cannot be scheduled again, so each recording gets new ones.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The shared task field is run directly instead of being scheduled, so that
					// one TimerTask can serve every recording.
					task.run();
				}
			}, 1000, 1000);// 每秒倒计时一次
			readyToRecord = !readyToRecord;

		} else {
			// 停止拍摄
			timer.cancel();
			try {
				recording = false;
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				Toast.makeText(getApplicationContext(), "录制结束", Toast.LENGTH_SHORT).show();
				CameraTranscribeTest.this.finish();
				// finish() only schedules the activity's end, so the rest of this block still
				// runs.
				videoPath = mRecVideoFile.getAbsolutePath();
				Uri localUri = Uri.fromFile(new File(mRecVideoFile.getAbsolutePath()));
				// Asks the media scanner to index the new file so it appears in gallery apps.
				Intent localIntent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
				this.sendBroadcast(localIntent);
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				mSurfaceview = null;
				surfaceHolder = null;
				mediaRecorder = null;
				Bundle bundle = new Bundle();
				Intent intent = new Intent(getApplicationContext(),
						GridViewVideoImageActivity.class);
				bundle.putString("path", videoPath);
				intent.putExtras(bundle);
				startActivity(intent);
				CameraTranscribeTest.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
			}
			// Runs even when stopping threw, so the button returns to its start role.
			readyToRecord = !readyToRecord;
			// Reopens the camera for preview at 5 fps and JPEG quality 85; any failure here is
			// only logged.
			try {
				// 相机实例化
				camera = Camera.open();
				// 获取并设置Camera参数
				Camera.Parameters paraemeters = camera.getParameters();
				paraemeters.setPreviewFrameRate(5);
				paraemeters.setPictureFormat(ImageFormat.JPEG);
				paraemeters.set("jpeg-quality", 85);
				camera.setParameters(paraemeters);
				// 获展示相机获取的图形
				camera.setPreviewDisplay(surfaceHolder);
				// 启动预览
				camera.startPreview();
				isPreview = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		timer.cancel();
		if (mediaRecorder != null) {
			try {
				// stop() throws when no valid data has been recorded yet, e.g. right after start;
				// the exception is logged and release still runs.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}

		// Each back press, including the error exits in onClick, opens TakePhotoActivity and
		// closes this screen.
		Intent intent = new Intent(getApplicationContext(), TakePhotoActivity.class);
		startActivity(intent);
		CameraTranscribeTest.this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseMediaRecorder(); // if you are using MediaRecorder, release it
								// first
		releaseCamera(); // release the camera immediately on pause event
	}

	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset(); // clear recorder configuration
			mediaRecorder.release(); // release the recorder object
			mediaRecorder = null;
			if (camera != null)
				camera.lock(); // lock camera for later use
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release(); // release the camera for other applications
			camera = null;
		}
	}

	/**
	 * A random UUID string has 36 characters with hyphens at indices 8, 13, 18 and 23; the five
	 * substrings skip them, leaving 32 hex characters.
	 */
	public static String getUUID() {

		String uuid = UUID.randomUUID().toString();
		// 去掉“-”符号
		return uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18)
				+ uuid.substring(19, 23) + uuid.substring(24);
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so the view and recorder work is
			// posted to the UI thread.
			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					recLen--;
					times.setText("00:" + recLen);
					// Example: ticks show 00:15 down to 00:0, then the seventeenth tick makes
					// recLen -1 and stops the recording here.
					if (recLen < 0) {
						timer.cancel();
						times.setVisibility(View.GONE);// 倒计时到0隐藏字体
						try {
							recording = false;
							mediaRecorder.stop();
							mediaRecorder.release();
							mediaRecorder = null;
							Toast.makeText(getApplicationContext(), "录制结束", Toast.LENGTH_SHORT)
									.show();
							CameraTranscribeTest.this.finish();
							videoPath = mRecVideoFile.getAbsolutePath();
							Uri localUri = Uri.fromFile(new File(mRecVideoFile.getAbsolutePath()));
							Intent localIntent = new Intent(
									"android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
							CameraTranscribeTest.this.sendBroadcast(localIntent);

							Bundle bundle = new Bundle();
							Intent intent = new Intent(getApplicationContext(),
									GridViewVideoImageActivity.class);
							// Stores the same String that onClick stores with putString, under the
							// same "path" key.
							bundle.putSerializable("path", videoPath);
							intent.putExtras(bundle);
							startActivity(intent);
							if (camera != null) {
								camera.release();
							}
							mSurfaceview = null;
							surfaceHolder = null;
							mediaRecorder = null;
							CameraTranscribeTest.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
							if (camera != null) {
								camera.release();
							}
							mSurfaceview = null;
							surfaceHolder = null;
							mediaRecorder = null;
						}

						// Flips the flag back to its start state whether or not stopping
						// succeeded.
						readyToRecord = !readyToRecord;

						try {
							// 相机实例化
							camera = Camera.open();
							// 获取并设置Camera参数
							Camera.Parameters paraemeters = camera.getParameters();
							paraemeters.setPreviewFrameRate(5);
							paraemeters.setPictureFormat(ImageFormat.JPEG);
							paraemeters.set("jpeg-quality", 85);
							camera.setParameters(paraemeters);
							// 获展示相机获取的图形
							camera.setPreviewDisplay(surfaceHolder);
							// 启动预览
							camera.startPreview();
							isPreview = true;
						} catch (Exception e1) {

							e1.printStackTrace();
						}
					}
				}
			});
		}
	};


	/**
	 * Creates the meimeng folder on external storage if it is missing and returns its path;
	 * File.getPath drops the trailing slash.
	 */
	public String newFilePath() {
		String filePaht = Environment.getExternalStorageDirectory() + "/meimeng/";
		File mtmpFile = new File(filePaht);
		if (!mtmpFile.exists()){
			mtmpFile.mkdirs();
		}
		return mtmpFile.getPath();
	}

	/**
	 * Zero-pads single-character numbers: 5 becomes "05", 12 stays "12", and -3 stays "-3" because
	 * it already has two characters.
	 */
	public String format(int s) {
		String date = s + "";
		if (date.length() == 1) {
			date = "0" + date;
			return date;

		} else
			return date;
	}
}
