package com.zenvabex.meimengteacher;

import static com.zenvabex.meimengteacher.GrowRecordTest.openRecords;
import static com.zenvabex.meimengteacher.GrowRecordTest.record;
import static com.zenvabex.meimengteacher.GrowRecordTest.records;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.ContactEntity;
import com.zenvabex.meimengteacher.bean.PhotoWallEntity;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.HandPictuerService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

public class PublishTest extends AppTest {

	@After
	public void forgetTheCamera() {
		ShadowCamera.clearCameraInfo(); // Robolectric keeps the device's camera list between tests
	}

	/** The device's camera while another app holds it. */
	@Implements(Camera.class)
	public static class FailingCamera extends ShadowCamera {
		static boolean busy;

		@Implementation
		protected static Camera open() {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open();
		}
	}

	/** The device's recorder: it cannot start while the camera is held elsewhere, nor stop before any data came. */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder {
		static boolean cannotStart, noData;

		@Implementation
		protected void start() {
			if (cannotStart) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			if (noData) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}
	}

	/** The device brings a SurfaceView's surface up: its holder's callbacks see it created and sized. */
	static void surfaceUp(Activity activity, int id) {
		FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(id)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
	}

	/** The camera screen, from the camera button of the teacher's growth records, previewing on ShadowCamera. */
	static TakePhotoActivity openCamera() {
		GrowRecordActivity records = openRecords("teacher");
		records.findViewById(R.id.photo_btn).performClick();
		TakePhotoActivity camera = start(TakePhotoActivity.class, next(records));
		surfaceUp(camera, R.id.surfaceview);
		return camera;
	}

	/** The device's cameras, the back one (id 0) recording 480p. */
	static void cameras(int... facings) {
		for (int id = 0; id < facings.length; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facings[id];
			ShadowCamera.addCameraInfo(id, info);
		}
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(0,
				CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30,
				720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
	}

	/** The video screen, previewing. */
	static CameraTranscribeTest recorder(Intent intent) {
		CameraTranscribeTest recorder = start(CameraTranscribeTest.class, intent);
		surfaceUp(recorder, R.id.surface);
		return recorder;
	}

	/** Ticks the given growth tags in the tag dialog and confirms. */
	static void tag(Activity publisher, int... tags) {
		publisher.findViewById(R.id.biaoqian_relative).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int tag : tags) {
			shadowOf(dialog).clickOnItem(tag);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the recipient in SingleChoiceSelectContactsActivity (a parent's row, or -1 for the whole class) and hands the choice back. */
	static void recipient(Activity publisher, int row) {
		publisher.findViewById(R.id.fasongperson_relative).performClick();
		IntentForResult request = shadowOf(publisher).getNextStartedActivityForResult();
		SingleChoiceSelectContactsActivity picker = start(SingleChoiceSelectContactsActivity.class, request.intent);
		ListView list = picker.getListView();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		if (row < 0) {
			picker.findViewById(R.id.send_all).performClick();
		} else {
			list.getAdapter().getView(row, null, list).findViewById(R.id.relativeLayout).performClick();
		}
		picker.findViewById(R.id.add_btn).performClick();
		shadowOf(publisher).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Publishes, and returns the growth records screen it opens, once that shows its list. */
	static GrowRecordActivity publish(Activity publisher) {
		publisher.findViewById(R.id.publish_growrecord).performClick();
		waitUntil(() -> next(publisher).getComponent().getClassName().equals(GrowRecordActivity.class.getName()));
		GrowRecordActivity records = start(GrowRecordActivity.class, next(publisher));
		waitUntil(() -> records(records).getCount() > 0);
		return records;
	}

	@Test
	public void teacherTakesAPhotoPicksItAndPublishesIt() throws Exception {
		TakePhotoActivity camera = openCamera();
		// the device's gallery keeps the picture the camera takes as a file on its storage
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
		photo.getParentFile().mkdirs();
		ShadowContentResolver gallery = shadowOf(camera.getContentResolver());
		gallery.setNextDatabaseIdForInserts(1);
		gallery.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new FileOutputStream(photo));
		camera.findViewById(R.id.takephoto).performClick();
		assertTrue(photo.length() > 0);

		camera.findViewById(R.id.selectimage).performClick();
		GridViewImageActivity pick = start(GridViewImageActivity.class, next(camera));
		assertEquals("1", text(pick, R.id.photo_count));
		GridView grid = (GridView) pick.findViewById(R.id.gridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("1", text(pick, R.id.select_count));
		pick.findViewById(R.id.tianjia_photo).performClick();

		PublishGrowRecordActivity publisher = start(PublishGrowRecordActivity.class, next(pick));
		((EditText) publisher.findViewById(R.id.edit_send)).setText("手工课：小朋友们的纸船");
		tag(publisher, 0, 3);
		assertEquals("健康成长,艺术表演", text(publisher, R.id.growup_lable));
		recipient(publisher, 1);
		assertEquals("发送给         ：       刘小红", text(publisher, R.id.textviewfasongshui));
		PhotoWallEntity mine = record(publish(publisher), 0);
		assertEquals("手工课：小朋友们的纸船", mine.getTitle());
		assertEquals(Arrays.asList("0", "3"), Arrays.asList(mine.getLabels()));
		assertEquals(1, mine.getImages().size());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(mine.getImages().get(0)));
	}

	@Test
	public void teacherRecordsAVideoStopsItByHandAndPublishesIt() throws Exception {
		cameras(Camera.CameraInfo.CAMERA_FACING_BACK);
		TakePhotoActivity camera = openCamera();
		camera.findViewById(R.id.luxiang).performClick();
		CameraTranscribeTest recorder = recorder(next(camera));
		long started = System.currentTimeMillis();
		recorder.findViewById(R.id.start).performClick();
		assertEquals("开始录制", ShadowToast.getTextOfLatestToast());
		recorder.findViewById(R.id.start).performClick();
		Intent next = next(recorder);
		String video = next.getStringExtra("path");
		assertTrue(video, video.endsWith(".mp4") && new File(video).isFile());
		// the countdown stopped with the recording: its first tick would show "00:15", its last re-open the camera
		waitUntil(() -> System.currentTimeMillis() - started > 2000);
		assertEquals("", text(recorder, R.id.time));

		// the device reads the video's middle frame for the thumbnail
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		GridViewVideoImageActivity publisher = start(GridViewVideoImageActivity.class, next);
		((EditText) publisher.findViewById(R.id.edit_send)).setText("宝宝们的舞蹈表演");
		tag(publisher, 1);
		tag(publisher, 1, 3); // changed after confirming: the dialog reopens with 1 ticked
		recipient(publisher, -1);
		assertEquals("发送给         ：       全选中", text(publisher, R.id.textviewfasongshui));
		// the upload fails (the video is gone from the storage): the spinner goes and the user is told
		File away = new File(video + ".away");
		assertTrue(new File(video).renameTo(away));
		publisher.findViewById(R.id.publish_growrecord).performClick();
		waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(away.renameTo(new File(video)));
		GrowRecordActivity records = publish(publisher);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		PhotoWallEntity mine = record(records, 0);
		assertEquals("宝宝们的舞蹈表演", mine.getTitle());
		assertEquals(Arrays.asList("3"), Arrays.asList(mine.getLabels()));
		assertTrue(mine.getVideourl(), mine.getVideourl().endsWith(".mp4"));
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(fetch(mine.getImages().get(0)), 4));
		// its cover, the thumbnail, plays the video
		GrowRecordTest.row(records, 0).findViewById(R.id.imagetitle).performClick();
		Intent play = next(records);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(mine.getVideourl(), play.getDataString());
	}

	@Test
	@Config(shadows = { FailingCamera.class, FailingRecorder.class })
	public void aCameraOrRecordingThatFailsIsToldAndBreaksNothing() throws Exception {
		// another app holds the camera: the user is told, and can still tap switch and record
		cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
		FailingCamera.busy = true;
		TakePhotoActivity camera = openCamera();
		assertEquals("相机被占用,打开相机失败", ShadowToast.getTextOfLatestToast());
		camera.findViewById(R.id.xiangji).performClick();
		camera.findViewById(R.id.luxiang).performClick();
		assertEquals(CameraTranscribeTest.class.getName(), next(camera).getComponent().getClassName());
		FailingCamera.busy = false;

		// no file can be made for the video, or the recorder cannot start: the user is told and taken back
		File videos = new File(Environment.getExternalStorageDirectory(), "meimeng/Video");
		videos.getParentFile().mkdirs();
		assertTrue(videos.createNewFile()); // the storage holds a file where the folder goes
		CameraTranscribeTest recorder = recorder(new Intent());
		recorder.findViewById(R.id.start).performClick();
		assertEquals("出错啦", ShadowToast.getTextOfLatestToast());
		assertTrue(recorder.isFinishing());
		assertTrue(videos.delete());
		FailingRecorder.cannotStart = true;
		recorder = recorder(new Intent());
		recorder.findViewById(R.id.start).performClick();
		assertEquals("出错啦", ShadowToast.getTextOfLatestToast());
		assertTrue(recorder.isFinishing());
		FailingRecorder.cannotStart = false;

		// a recording stopped before any data came fails: the screen stays and records again, and back leaves it
		FailingRecorder.noData = true;
		recorder = recorder(new Intent());
		recorder.findViewById(R.id.start).performClick();
		recorder.findViewById(R.id.start).performClick();
		assertEquals("出错啦", ShadowToast.getTextOfLatestToast());
		assertFalse(recorder.isFinishing());
		recorder.findViewById(R.id.start).performClick();
		assertEquals("开始录制", ShadowToast.getTextOfLatestToast());
		recorder.onBackPressed();
		assertTrue(recorder.isFinishing());
		FailingRecorder.noData = false;
	}

	@Test
	public void theUploadHelperKeepsAChineseTitle() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dance.mp4");
		Files.write(video.toPath(), new byte[] { 1, 2, 3 });
		String reply = HandPictuerService.UpHandPic(video.getPath(), ConstantHelper.UPDATE_SERVICE, "", "11", "宝宝们的舞蹈表演",
				"0", "teacher", "1");
		assertEquals(0, new JSONObject(reply).getInt("code"));
		assertEquals("宝宝们的舞蹈表演", GrowRecordTest.wall(1).getJSONObject(0).getString("title"));
	}

	@Test
	public void publishingAsksForWhatIsMissingAndKeepsOneRecipient() throws Exception {
		logIn("teacher");
		// GridViewImageActivity hands on the picked photos, and last the "add a photo" cell
		String add = Environment.getExternalStorageDirectory() + "/yuanbao/jia.png";
		Intent none = new Intent().putStringArrayListExtra("image_name", new ArrayList<String>(Arrays.asList(add)));
		PublishGrowRecordActivity empty = start(PublishGrowRecordActivity.class, none);
		((EditText) empty.findViewById(R.id.edit_send)).setText("没有照片");
		empty.findViewById(R.id.publish_growrecord).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		PublishGrowRecordActivity bare = start(PublishGrowRecordActivity.class, new Intent()); // no photo list at all
		type(bare, R.id.edit_send, "没有照片");
		click(bare, R.id.publish_growrecord);
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

		Intent one = new Intent().putStringArrayListExtra("image_name", new ArrayList<String>(Arrays.asList("/photo.jpg", add)));
		PublishGrowRecordActivity publisher = start(PublishGrowRecordActivity.class, one);
		publisher.findViewById(R.id.publish_growrecord).performClick();
		assertEquals("请说些什么", ShadowToast.getTextOfLatestToast());
		((EditText) publisher.findViewById(R.id.edit_send)).setText("春游");
		publisher.findViewById(R.id.publish_growrecord).performClick();
		assertEquals("请至少选择一个成长标签", ShadowToast.getTextOfLatestToast());
		// ticked tags can be changed after confirming them
		tag(publisher, 0, 3);
		tag(publisher, 3, 0, 1);
		assertEquals("学习语言", text(publisher, R.id.growup_lable));
		publisher.findViewById(R.id.publish_growrecord).performClick();
		assertEquals("请选择发送人", ShadowToast.getTextOfLatestToast());

		// the picker keeps one choice: a second parent replaces the first, tapping the chosen one again clears it
		publisher.findViewById(R.id.fasongperson_relative).performClick();
		IntentForResult request = shadowOf(publisher).getNextStartedActivityForResult();
		SingleChoiceSelectContactsActivity picker = start(SingleChoiceSelectContactsActivity.class, request.intent);
		ListView list = picker.getListView();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		for (int row : new int[] { 0, 2, 2 }) {
			list.getAdapter().getView(row, null, list).findViewById(R.id.relativeLayout).performClick();
		}
		picker.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择发送人", ShadowToast.getTextOfLatestToast());
		for (int row = 0; row < 3; row++) {
			assertFalse(((ContactEntity) list.getAdapter().getItem(row)).isSelected());
		}
		assertEquals(2, GrowRecordTest.wall(1).length()); // nothing was sent
	}
}
