/*
 * Exercises SelectPersonActivity's grouped address book, an ExpandListView with two groups, as
 * groups open and close and rows are ticked. The first test checks select-all, which returns code
 * 120 with type "1". It then checks the single-choice path, which refuses a second tick and
 * returns the picked person's username and avatar URL with RESULT_OK. The second test checks that
 * rows reused across groups show their own tick and avatar, and that confirming with nobody ticked
 * cancels. Idling the main looper after each group toggle lets the list lay out its rows before
 * getChildAt is read.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.view.ExpandListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelectPersonTest extends AppTest {

	/**
	 * Reads a private field declared on ExpandListView by reflection, so the names passed here
	 * must match that class's fields.
	 */
	static Object field(Object of, String name) throws Exception {
		Field f = ExpandListView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	@Test
	public void picksEveryoneOrOnePersonFromTheGroupedAddressBook() throws Exception {
		logIn("teacher");
		SelectPersonActivity all = Robolectric.buildActivity(SelectPersonActivity.class).setup().get();
		ExpandListView list = (ExpandListView) all.findViewById(R.id.home_expandableListView);
		// The adapter appears only once the address book has loaded, so no row exists to click
		// before this.
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		all.findViewById(R.id.isselect_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// every group opens, every person is ticked, and the pinned header shows the first group's title
		assertEquals("家长", text(list.getChildAt(0), R.id.text_header));
		assertEquals("刘小红", text(list.getChildAt(2), R.id.selectperson_text));
		assertTrue(ticked(list.getChildAt(2)));
		// mHeaderVisible and mHeaderView are the pinned header's private state, which the list's
		// public API does not expose.
		assertTrue((Boolean) field(list, "mHeaderVisible"));
		assertEquals("家长", text((View) field(list, "mHeaderView"), R.id.text_header));
		all.findViewById(R.id.add_btn).performClick();
		assertEquals(120, shadowOf(all).getResultCode());
		assertEquals("1", shadowOf(all).getResultIntent().getStringExtra("type"));

		SelectPersonActivity one = Robolectric.buildActivity(SelectPersonActivity.class).setup().get();
		ExpandListView people = (ExpandListView) one.findViewById(R.id.home_expandableListView);
		waitUntil(() -> people.getExpandableListAdapter() != null);
		// Child 0 is the first group's header; clicking it opens that group, and the idle lets its
		// rows appear.
		people.performItemClick(people.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		people.getChildAt(2).findViewById(R.id.selectperson_btn).performClick();
		// The second tick is refused with a toast in this single-choice mode, so row 2 stays the
		// only one ticked.
		people.getChildAt(3).findViewById(R.id.selectperson_btn).performClick();
		assertEquals("只能选择一人", ShadowToast.getTextOfLatestToast());
		// a second tap unticks; then 陈洁 is picked in the second group, with the first one closed
		people.getChildAt(2).findViewById(R.id.selectperson_btn).performClick();
		// Closing group 0 leaves the second group's header at child 1, so clicking it at position
		// 1 opens that group, whose third person sits at child 4.
		people.performItemClick(people.getChildAt(0), 0, 0);
		people.performItemClick(people.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("陈洁", text(people.getChildAt(4), R.id.selectperson_text));
		people.getChildAt(4).findViewById(R.id.selectperson_btn).performClick();
		one.findViewById(R.id.add_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
		// The result carries 陈洁's username, doctor, and her avatar URL.
		assertEquals("doctor", shadowOf(one).getResultIntent().getStringExtra("name"));
		assertTrue(shadowOf(one).getResultIntent().getStringExtra("profileimngurl").endsWith("/avatar-4.png"));
	}

	@Test
	public void reusedRowsShowTheirOwnPersonAndAnEmptyConfirmClosesThePicker() throws Exception {
		logIn("teacher");
		SelectPersonActivity screen = Robolectric.buildActivity(SelectPersonActivity.class).setup().get();
		ExpandListView people = (ExpandListView) screen.findViewById(R.id.home_expandableListView);
		waitUntil(() -> people.getExpandableListAdapter() != null);
		people.performItemClick(people.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Ticks 刘小红 in the open parents group.
		people.getChildAt(2).findViewById(R.id.selectperson_btn).performClick();
		// 刘小红's ticked row is reused for the teachers once the parents close, and back again
		people.performItemClick(people.getChildAt(0), 0, 0);
		people.performItemClick(people.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Rows 2 to 4 now show the second group; none may show a tick, since the only tick belongs
		// to 刘小红.
		for (int i = 2; i < 5; i++) {
			assertFalse(ticked(people.getChildAt(i)));
		}
		// the reused row shows 陈洁's own avatar, not that of the parent it showed before
		ImageView avatar = (ImageView) people.getChildAt(4).findViewById(R.id.selectperson_image);
		// The avatar loads on a background thread, so the test waits until the bitmap's first
		// pixel has the colour value given here.
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF4DB6AC);
		people.performItemClick(people.getChildAt(1), 1, 1);
		people.performItemClick(people.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Reopening the parents shows 刘小红's tick at child 2 again, so the tick follows the person,
		// not the reused view.
		assertTrue(ticked(people.getChildAt(2)) && !ticked(people.getChildAt(1)));
		// Unticks 刘小红, so nobody is ticked when confirming.
		people.getChildAt(2).findViewById(R.id.selectperson_btn).performClick();
		screen.findViewById(R.id.add_btn).performClick();
		assertTrue(screen.isFinishing());
		// Confirming with nobody ticked finishes the screen with RESULT_CANCELED instead of
		// showing a toast.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
