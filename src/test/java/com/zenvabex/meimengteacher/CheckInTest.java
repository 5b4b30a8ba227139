/*
 * Drives the class's check-in screen (QianDaoActivity) and check-out screen (QianTuiActivity) from
 * the teacher's menu. Each child is marked by tapping a row image, and the mark is read back from
 * that image's background drawable. Each screen is then opened again with a bare Intent, so the
 * marks must come from a new read and not from the first screen's state. Check-out is refused for
 * a child who was never checked in.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zenvabex.meimengedu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Morning check-in and afternoon check-out of the class's children. */
public class CheckInTest extends AppTest {

	/**
	 * Both screens use the same list id, and the seeded class has three children, so waiting for
	 * exactly three rows keeps later row lookups from running against a list that hasn't loaded.
	 */
	static ListView children(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.home_expandableListView);
		waitUntil(() -> list.getCount() == 3);
		return list;
	}

	@Test
	public void checkInThenCheckOutOnlyTheChildrenWhoCame() {
		MainActivity main = main("teacher").get();
		ListView in = children(start(QianDaoActivity.class, menu(main, 6)));
		row(in, 0).findViewById(R.id.yidao).performClick();
		waitUntil(() -> background(row(in, 0), R.id.yidao) == R.drawable.yidaoxiao1);
		row(in, 1).findViewById(R.id.weidao).performClick();
		waitUntil(() -> background(row(in, 1), R.id.weidao) == R.drawable.weidaoxiao1);

		// the server keeps qdstatus: a new read shows both, and the third child still unmarked
		ListView again = children(start(QianDaoActivity.class, new Intent()));
		assertEquals(R.drawable.yidaoxiao1, background(row(again, 0), R.id.yidao));
		assertEquals(R.drawable.weidaoxiao1, background(row(again, 1), R.id.weidao));
		assertEquals(R.drawable.yidaoxiao, background(row(again, 2), R.id.yidao));
		assertEquals(R.drawable.weidaoxiao, background(row(again, 2), R.id.weidao));

		ListView out = children(start(QianTuiActivity.class, menu(main, 7)));
		row(out, 0).findViewById(R.id.yitui_iamge).performClick();
		waitUntil(() -> background(row(out, 0), R.id.yitui_iamge) == R.drawable.yituixiao1);
		// Row 2 was left unmarked at check-in, so tapping it here is expected to raise the refusal
		// toast instead of changing its drawable.
		row(out, 2).findViewById(R.id.yitui_iamge).performClick();
		waitUntil(() -> "孙乐乐今天没有签到，不能签退".equals(ShadowToast.getTextOfLatestToast()));

		ListView outAgain = children(start(QianTuiActivity.class, new Intent()));
		assertEquals(R.drawable.yituixiao1, background(row(outAgain, 0), R.id.yitui_iamge));
		assertEquals(R.drawable.yituixiao, background(row(outAgain, 2), R.id.yitui_iamge));
	}
}
