package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.PhotoWallCommentEntity;
import com.zenvabex.meimengteacher.bean.PhotoWallEntity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class GrowRecordTest extends AppTest {

	/** The class's records as the server pages them for the teacher. */
	static JSONArray wall(int page) throws Exception {
		return (JSONArray) serverData("potowall", "classesid=11&username=teacher&type=1&page=" + page);
	}

	/** Taps "成长记录" in the class menu MainActivity shows after logging in, and opens the screen it starts. */
	static GrowRecordActivity openRecords(String username) {
		Intent open = menu(main(username).get(), 0);
		new Instrumentation().setInTouchMode(true); // the user is touching the screen
		GrowRecordActivity records = start(GrowRecordActivity.class, open);
		waitUntil(() -> records(records).getCount() > 0);
		return records;
	}

	static ListView list(GrowRecordActivity records) {
		return (ListView) records.findViewById(R.id.moving_content_list);
	}

	static ListAdapter records(GrowRecordActivity records) {
		return ((HeaderViewListAdapter) list(records).getAdapter()).getWrappedAdapter();
	}

	static PhotoWallEntity record(GrowRecordActivity records, int i) {
		return (PhotoWallEntity) records(records).getItem(i);
	}

	static View row(GrowRecordActivity records, int i) {
		return row(list(records), i);
	}

	/** Publishes a one-photo record for the teacher's class straight through the server's addwall. */
	static void addWall(String title) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("create", new StringBody("teacher", StandardCharsets.UTF_8));
		entity.addPart("title", new StringBody(title, StandardCharsets.UTF_8));
		entity.addPart("catid", new StringBody("0", StandardCharsets.UTF_8));
		entity.addPart("image0", new ByteArrayBody(new byte[] { 1 }, "image/png", "a.png"));
		HttpURLConnection c = (HttpURLConnection) new URL(service("addwall.action")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", entity.getContentType().getValue());
		entity.writeTo(c.getOutputStream());
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void teacherPagesLikesViewsPhotosAndComments() throws Exception {
		for (int i = 1; i <= 9; i++) {
			addWall("记录" + i); // with the two seeded ones the class has 11 records: one more than a page
		}
		GrowRecordActivity records = openRecords("teacher");
		assertEquals(10, records(records).getCount());
		assertEquals("记录9", record(records, 0).getTitle());

		// pulling down at the top reloads page 1 in place of what was shown
		ListView list = list(records);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
		assertEquals(0, records(records).getCount());
		waitUntil(() -> records(records).getCount() == 10);

		// "查看更多" at the foot of the list loads page 2, the seeded origami record
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(R.id.xlistview_footer_hint).performClick();
		waitUntil(() -> records(records).getCount() == 11);
		View origami = row(records, 10);
		assertEquals("今天我们学习了折纸，小朋友们折出了小船和飞机。", ((TextView) origami.findViewById(R.id.tiltle)).getText());
		assertEquals("艺术", ((TextView) origami.findViewById(R.id.btn01)).getText());
		assertEquals("语言", ((TextView) origami.findViewById(R.id.btn02)).getText());
		assertEquals("2", ((TextView) origami.findViewById(R.id.zantext)).getText());

		// like, then unlike: the server's count follows; the list drawing another row before the reply changes nothing
		origami.findViewById(R.id.zan_btn).performClick();
		row(records, 0);
		waitUntil(() -> record(records, 10).getIspraise() == 1);
		assertEquals("3", ((TextView) row(records, 10).findViewById(R.id.zantext)).getText());
		assertEquals(3, wall(2).getJSONObject(0).getInt("praisecount"));
		row(records, 10).findViewById(R.id.zan_btn).performClick();
		waitUntil(() -> record(records, 10).getIspraise() == 0);
		assertEquals(2, record(records, 10).getPraisecount());
		assertEquals(0, wall(2).getJSONObject(0).getInt("ispraise"));

		// the cover opens the record's photos, which the server serves back
		row(records, 10).findViewById(R.id.imagetitle).performClick();
		Intent photos = next(records);
		ArrayList<String> images = photos.getStringArrayListExtra("imglist");
		assertEquals(2, images.size());
		GrowthRecordPhotosActiviy viewer = start(GrowthRecordPhotosActiviy.class, photos);
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.photos_pager)).getAdapter().getCount());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(fetch(images.get(1)), 4));

		// comments: the list, newest first; a new one goes first there and on the server; back hands the count on
		row(records, 10).findViewById(R.id.message_btn).performClick();
		IntentForResult request = shadowOf(records).getNextStartedActivityForResult();
		DiscussDetailActivity discuss = start(DiscussDetailActivity.class, request.intent);
		ListAdapter comments = ((HeaderViewListAdapter) ((ListView) discuss.findViewById(R.id.listview)).getAdapter())
				.getWrappedAdapter();
		waitUntil(() -> comments.getCount() == 2);
		assertEquals("孩子们动手能力真棒。", ((PhotoWallCommentEntity) comments.getItem(0)).getContent());
		discuss.findViewById(R.id.send).performClick(); // nothing typed: nothing is sent
		assertEquals("请填写发送内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) discuss.findViewById(R.id.edit_send)).setText("谢谢大家的鼓励！");
		discuss.findViewById(R.id.send).performClick();
		waitUntil(() -> comments.getCount() == 3);
		assertEquals("李老师", ((PhotoWallCommentEntity) comments.getItem(0)).getCmnickname());
		JSONObject first = ((JSONArray) serverData("commentlist", "pwallid=" + record(records, 10).getPwallid() + "&page=1"))
				.getJSONObject(0);
		assertEquals("谢谢大家的鼓励！", first.getString("content"));
		assertEquals("李老师", first.getString("cmnickname"));
		discuss.findViewById(R.id.back).performClick();
		shadowOf(records).receiveResult(request.intent, shadowOf(discuss).getResultCode(), shadowOf(discuss).getResultIntent());
		assertEquals("3", ((TextView) row(records, 10).findViewById(R.id.messagetext)).getText());
	}

	@Test
	public void loadingAgainOrRefreshingBeforeTheReplyShowsEachRecordOnce() throws Exception {
		for (int i = 1; i <= 9; i++) {
			addWall("记录" + i);
		}
		GrowRecordActivity records = openRecords("teacher");
		ListView list = list(records);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View more = list.findViewById(R.id.xlistview_footer_hint);
		// "查看更多", then back to the top, a pull down and a scroll before the replies: page 1 first, each record once
		more.performClick();
		pullFromTheTop(list);
		showsEachOnce(list, r -> ((PhotoWallEntity) r).getTitle());
		assertEquals("记录9", record(records, 0).getTitle());
		// "查看更多" tapped twice before the reply: page 2 once
		more.performClick();
		more.performClick();
		showsEachOnce(list, r -> ((PhotoWallEntity) r).getTitle());
		assertEquals(11, rows(list));
	}

	@Test
	public void commentsLoadedAgainOrRefreshedBeforeTheReplyShowEachOnce() throws Exception {
		int id = wall(1).getJSONObject(1).getInt("id"); // the origami record, with two comments
		for (int i = 1; i <= 9; i++) {
			call("comment.action?pwallid=" + id + "&username=teacher&content=" + i);
		}
		DiscussDetailActivity discuss = start(DiscussDetailActivity.class, new Intent().putExtra("id", String.valueOf(id)));
		ListView list = (ListView) discuss.findViewById(R.id.listview);
		waitUntil(() -> rows(list) == 10);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View more = list.findViewById(R.id.xlistview_footer_hint);
		// "查看更多" tapped three times, then back to the top, a pull down and a scroll before the replies:
		// page 1 first, each comment once, and page 2 once after it
		for (int i = 0; i < 3; i++) {
			more.performClick();
		}
		pullFromTheTop(list);
		showsEachOnce(list, c -> ((PhotoWallCommentEntity) c).getContent());
		more.performClick();
		waitUntil(() -> rows(list) == 11);
	}

	/** Back to the list's top, a pull down, and a scroll while the list reloads. */
	static void pullFromTheTop(ListView list) {
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-400);
		}
		pull(list);
		list.scrollListBy(300);
	}

	/** Once late replies have come, the list holds a page of ten at least, and each row once. */
	static void showsEachOnce(ListView list, Function<Object, String> key) {
		waitUntil(() -> rows(list) >= 10);
		long reached = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - reached > 700);
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < rows(list); i++) {
			assertTrue(seen.add(key.apply(list.getItemAtPosition(i + list.getHeaderViewsCount()))));
		}
	}

	@Test
	public void aRecordWithoutPhotosOrTagsIsDrawnBareInAReusedRow() throws Exception {
		GrowRecordActivity records = openRecords("teacher");
		// the server's reply may hold a record with a video, and one with no photos and no tags
		JSONObject video = wall(1).getJSONObject(0).put("videourl", service("v.mp4"));
		JSONObject bare = wall(1).getJSONObject(1).put("images", new JSONArray()).put("labels", "");
		records.parseJson(new JSONArray().put(video).put(bare).toString());
		ListView list = list(records);
		View reused = list.getAdapter().getView(3, null, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.video_image).getVisibility());
		assertEquals(reused, list.getAdapter().getView(4, reused, list));
		assertEquals(View.GONE, reused.findViewById(R.id.video_image).getVisibility());
		assertEquals(null, ((ImageView) reused.findViewById(R.id.imagetitle)).getDrawable());
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.btn01).getVisibility());
	}

	@Test
	public void principalSeesTheWholeKindergartenAndCannotPublish() {
		GrowRecordActivity records = openRecords("principal");
		assertEquals(View.INVISIBLE, records.findViewById(R.id.photo_btn).getVisibility());
		assertEquals(3, records(records).getCount());
		assertEquals("科学小实验：会变色的水", record(records, 0).getTitle()); // 大二班's
	}
}
