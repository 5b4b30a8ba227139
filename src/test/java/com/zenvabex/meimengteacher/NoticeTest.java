package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.zenvabex.meimengedu.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends AppTest {

	@Test
	public void teacherReadsNoticesByDateOpensAndRefreshesThem() throws Exception {
		// the list is saved to external storage first, as on a phone with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NoticeActivity notices = start(NoticeActivity.class, menu(main("teacher").get(), 5));
		ListView list = (ListView) notices.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() > 2);
		// header + the teacher's five notices, newest first + footer
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("本周五下午三点进行消防安全演练，请各班提前做好准备。",
				text(list.getAdapter().getView(5, null, list), R.id.content));

		list.performItemClick(null, 5, 5);
		Intent open = next(notices);
		assertEquals(2, open.getIntExtra("type", 0));
		ChildActivity child = start(ChildActivity.class, open);
		waitUntil(() -> text(child, R.id.textcontent).length() > 0);
		assertEquals("全园通知", text(child, R.id.text));
		assertEquals("本周五下午三点进行消防安全演练，请各班提前做好准备。", text(child, R.id.textcontent));

		list.performItemClick(null, 1, 1);
		assertEquals(MedicaCommActiviy.class.getName(), next(notices).getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		ChildActivity absent = start(ChildActivity.class, next(notices));
		assertEquals("未到原因", text(absent, R.id.text));
		assertEquals("孙乐乐今天发烧，请假一天。", text(absent, R.id.textcontent));

		// load more: page 2 is empty
		notices.findViewById(R.id.xlistview_footer_hint).performClick();
		waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, list.getAdapter().getCount());

		// a notice sent meanwhile shows first once the list is pulled down, and no row twice
		call("publishmsg.action?username=principal&acceptren=1&isactivity=1&content=" + URLEncoder.encode("教师例会", "UTF-8"));
		pull(list);
		waitUntil(() -> list.getAdapter().getCount() == 8);
		assertEquals("教师例会", text(list.getAdapter().getView(1, null, list), R.id.content));
	}
}
