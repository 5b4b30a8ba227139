/*
 * Extends ListView with a pull-down header that triggers a refresh and a footer that loads more,
 * either when tapped or when pulled up past a threshold, and reports both through
 * IXListViewListener. onTouchEvent follows the finger and grows the header's layout height or a
 * pull-up distance, then on release starts a refresh or a load. The owner must then call
 * stopRefresh or stopLoadMore to reset the hints and close the header. mPullRefreshing and
 * mPullLoading block a second start until that reset.
 */
package com.zenvabex.meimengteacher.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 只有一个头部（下拉刷新），所以条目的 position 要减 1。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// 手指移动距离和头部拉开距离的比例
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;
	// 头部拉开超过这个高度，松手就刷新；底部上拉超过它就加载更多
	private int mTriggerHeight;
	private float mLastY;
	private float mPullUpDistance;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels, e.g. 120 px on a density-2 screen.
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable header with no data, so adapter positions are shifted by one.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden, so callers must turn load-more on themselves.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the header's slot, and height 0 closes any partly pulled header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning load-more on or off also clears a running-load flag, so a later stopLoadMore
		// does nothing.
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		// Acts only while a refresh is running, so extra calls do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, so pushing up past closed keeps the header shut.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		// Holds the header open at exactly the trigger height while the listener works.
		setVisibleHeight(mTriggerHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Footer taps and pull-ups both arrive here, so this guard stops a second onLoadMore
		// before stopLoadMore is called.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Change since the previous event, positive when the finger moves down; mLastY is
			// updated so each MOVE measures from the last one.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// An already open header keeps following the finger even when deltaY is negative,
			// which lets the user push it closed again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开头部
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getVisibleHeight() > mTriggerHeight ? "松开刷新数据" : "下拉刷新");
				// Pins the list to its first row so the content stays still while the header
				// stretches.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
				// 在底部上拉
				mPullUpDistance = Math.max(mPullUpDistance - deltaY, 0);
				// Upward motion adds up, e.g. three MOVEs of -50 px give 150 px, which passes a
				// 120 px trigger.
				mFooterHint.setText(mPullUpDistance > mTriggerHeight ? "松开载入更多" : "查看更多");
			}
			break;
		default:
			// Covers UP, CANCEL and every other action; only UP past the trigger starts a refresh,
			// and anything else snaps the header shut.
			if (!mPullRefreshing && getVisibleHeight() > 0) {
				if (ev.getAction() == MotionEvent.ACTION_UP && getVisibleHeight() > mTriggerHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			// A load starts only on UP; otherwise the hint is reset unless a load is running.
			if (mPullUpDistance > mTriggerHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				startLoadMore();
			} else if (!mPullLoading && mEnablePullLoad) {
				mFooterHint.setText("查看更多");
			}
			// Cleared on every release so the next gesture starts from zero.
			mPullUpDistance = 0;
			break;
		}
		// The list's own scrolling still runs for every event.
		return super.onTouchEvent(ev);
	}
}
