/*
 * Draws a pinned group header over an ExpandableListView whose adapter implements QQHeaderAdapter.
 * setAdapter builds that header from group 0's group view, and onMeasure and onLayout size and
 * place it. Each scroll asks the adapter for the state of the first visible row, lets it set the
 * header's text and alpha, and shifts the header up while it is pushed. dispatchDraw paints it
 * over the rows, onTouchEvent consumes touches that start on it and toggles that group on release,
 * and the expand and collapse callbacks record each group's status in the adapter.
 */
package com.zenvabex.meimengteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表，顶部固定显示当前分组的标题（像QQ好友列表）。
 * 标题由适配器的 QQHeaderAdapter 配置，点击固定的标题收起或展开该组。
 */
public class ExpandListView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

	/**
	 * Implemented by the list's adapter: getQQHeaderState decides for the first visible row,
	 * configureQQHeader fills the pinned view, and the click-status pair mirrors expansion because
	 * the list registers itself for expand and collapse events.
	 */
	public interface QQHeaderAdapter {
		// 不显示
		int PINNED_HEADER_GONE = 0;
		// 显示在顶部
		int PINNED_HEADER_VISIBLE = 1;
		// 被下一组推上去
		int PINNED_HEADER_PUSHED_UP = 2;

		/** childPosition 为 -1 表示这一行是分组标题 */
		int getQQHeaderState(int groupPosition, int childPosition);

		/**
		 * alpha runs from 0 to 255: 255 while fully shown, less while being pushed out.
		 */
		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		/** status：1 展开，0 收起 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private QQHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private boolean mHeaderTouched;

	public ExpandListView(Context context) {
		super(context);
		init();
	}

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnGroupExpandListener(this);
		setOnGroupCollapseListener(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without QQHeaderAdapter gets no pinned header, and the list acts as a plain
		// ExpandableListView.
		mAdapter = adapter instanceof QQHeaderAdapter ? (QQHeaderAdapter) adapter : null;
		mHeaderView = null;
		mHeaderVisible = false;
		if (mAdapter != null && adapter.getGroupCount() > 0) {
			// 用第一组的标题行做固定标题
			mHeaderView = adapter.getGroupView(0, true, null, this);
			// measureChild reads layout params, so a view returned without any gets full-width,
			// wrap-content ones.
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it has to be measured here by hand.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Also run after each layout, not only on scroll, so expanding or collapsing updates
			// the header.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int firstVisiblePosition) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// Turns the flat position into packed group and child; child is -1 for a group row.
		long packed = getExpandableListPosition(firstVisiblePosition);
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// A negative group means the first visible row is neither a group nor a child, e.g. a list
		// header view, so nothing is pinned.
		if (group < 0) {
			mHeaderVisible = false;
			return;
		}
		int height = mHeaderView.getMeasuredHeight();
		int width = mHeaderView.getMeasuredWidth();
		switch (mAdapter.getQQHeaderState(group, child)) {
		case QQHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case QQHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configureQQHeader(mHeaderView, group, child, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, width, height);
			}
			mHeaderVisible = true;
			break;
		case QQHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int bottom = first == null ? height : first.getBottom();
			// With a 60 px header and the first row's bottom at 40 px, y is -20 and alpha is
			// 255*40/60 = 170; from a bottom of 60 or more the header sits at 0 with alpha 255.
			int y = bottom < height ? bottom - height : 0;
			int alpha = height == 0 ? 255 : 255 * (height + y) / height;
			mAdapter.configureQQHeader(mHeaderView, group, child, alpha);
			// Lays out again only when the offset has changed.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, width, height + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderVisible) {
			// Touches at or above the header's bottom edge count as on it.
			boolean inHeader = ev.getY() <= mHeaderView.getBottom();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (inHeader) {
					mHeaderTouched = true;
					// Consuming DOWN keeps the list from scrolling or pressing a row under the
					// header; the MOVE and UP events of the same gesture are consumed too.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mHeaderTouched) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mHeaderTouched) {
					mHeaderTouched = false;
					// Lifting off outside the header still ends the gesture but does not toggle
					// the group.
					if (inHeader) {
						toggleHeaderGroup();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// CANCEL clears the flag and is still passed on to the list.
				mHeaderTouched = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	// 点击固定的标题：展开的组收起，收起的组展开
	private void toggleHeaderGroup() {
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (group < 0) {
			return;
		}
		// 1 is what onGroupExpand records; a group never expanded reads as 0 and is expanded.
		if (mAdapter.getGroupClickStatus(group) == 1) {
			collapseGroup(group);
		} else {
			expandGroup(group);
		}
		// Scrolls so the toggled group's row comes first.
		setSelectedGroup(group);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (mAdapter != null) {
			mAdapter.setGroupClickStatus(groupPosition, 1);
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		if (mAdapter != null) {
			mAdapter.setGroupClickStatus(groupPosition, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// invalidate redraws the list so the header's new text and position show.
		configureHeaderView(firstVisibleItem);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
