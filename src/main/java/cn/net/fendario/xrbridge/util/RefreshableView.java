/*
 * Drives the header from touch: onInterceptTouchEvent takes a downward drag from the list only
 * while the list is at its top, onTouchEvent turns the drag into the header's top margin and a
 * status, and updateHeaderView redraws text, arrow and spinner when the status changes. The header
 * is hidden by a negative top margin worked out on the first layout, and no gesture is handled
 * before that. While refreshing, every touch is left to the list until finishRefreshing resets the
 * status.
 */
package cn.net.fendario.xrbridge.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

/**
 * Pull-to-refresh container: wraps one list (its child in the layout) and puts the header
 * pull_to_refresh above it, hidden. When the list is at its top, pulling down shows the header
 * ("下拉可以刷新", then "释放立即刷新" once it is fully out); releasing then keeps it shown
 * ("正在刷新...") and calls PullToRefreshListener.onRefresh() on the main thread. The caller ends
 * it with finishRefreshing(), which hides the header and records the time of this refresh under
 * the id given to setOnRefreshListener; the header shows how long ago that was.
 */
public class RefreshableView extends LinearLayout {

	/*** 下拉状态 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	/*** 释放立即刷新状态 */
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	/*** 正在刷新状态 */
	private static final int STATUS_REFRESHING = 2;
	/*** 刷新完成或未刷新状态 */
	private static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * A month is counted as 30 days and a year as 12 such months, 360 days, so the longer labels
	 * are rough.
	 */
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private static final long ONE_YEAR = 12 * ONE_MONTH;

	/*** 上次更新时间的偏好键前缀 */
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;

	private View header;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;
	private MarginLayoutParams headerLayoutParams;

	/*** 区分不同界面的上次更新时间 */
	private int mId = -1;
	/*** 头部完全隐藏时的上边距 (负的头部高度) */
	private int hideHeaderHeight;

	/**
	 * Both start equal, so updateHeaderView does nothing until a gesture changes the status.
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int lastStatus = currentStatus;

	private float yDown;
	private int touchSlop;
	private boolean loadOnce;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		// The header goes in at index 0, which makes the list from the layout child 1, the view
		// isContentAtTop reads.
		addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// mId is still -1 here; setOnRefreshListener reads the text again once the real id is
		// known.
		refreshUpdatedAtValue();
	}

	/**
	 * 第一次布局时把头部移出屏幕
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header has no height before it is measured, so this waits for a layout where it has
		// one, and loadOnce keeps it to one time; requestLayout is needed because the new margin
		// only shows in the next layout pass.
		if (!loadOnce && header.getHeight() > 0) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			loadOnce = true;
			requestLayout();
		}
	}

	/**
	 * 注册下拉刷新监听; id 区分各界面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	/**
	 * 刷新完成: 记下时间, 隐藏头部
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// commit writes the time before returning, so the refreshUpdatedAtValue run by
		// updateHeaderView below sees it.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderTopMargin(hideHeaderHeight);
		updateHeaderView();
	}

	/**
	 * 内容控件 (布局里的第一个子控件) 是否已在顶部
	 */
	private boolean isContentAtTop() {
		if (getChildCount() < 2) {
			return true;
		}
		View content = getChildAt(1);
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// An empty list has nothing to scroll, so it counts as at the top.
			if (list.getChildCount() == 0) {
				return true;
			}
			// The first row must be position 0 and not partly scrolled off: its top at or below
			// the list's top padding.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Before the first layout hideHeaderHeight and headerLayoutParams are unset, so gestures
		// go to the children.
		if (!loadOnce || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// rawY is in screen coordinates, so the distance stays right while the header margin
			// shifts this view's content.
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = ev.getRawY() - yDown;
			// 列表在顶部且向下拉时接管事件
			if (distance > touchSlop && isContentAtTop()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!loadOnce || currentStatus == STATUS_REFRESHING) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			// A push upward with the header already hidden leaves everything as it is and skips
			// the header update.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// 拉动距离的一半作为头部的移动距离
			int topMargin = Math.max(hideHeaderHeight, distance / 2 + hideHeaderHeight);
			currentStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderTopMargin(topMargin);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				// The status turns to refreshing before onRefresh runs, so from here touches are
				// ignored until finishRefreshing.
				currentStatus = STATUS_REFRESHING;
				setHeaderTopMargin(0);
				updateHeaderView();
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				// Released short of full: the header slides back and no listener is called.
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(hideHeaderHeight);
			}
			break;
		}
		updateHeaderView();
		return true;
	}

	private void setHeaderTopMargin(int topMargin) {
		// Until the first layout sets the params there is nothing to move.
		if (headerLayoutParams == null) {
			return;
		}
		headerLayoutParams.topMargin = topMargin;
		header.setLayoutParams(headerLayoutParams);
	}

	/**
	 * 按状态更新头部的文字、箭头和进度条
	 */
	private void updateHeaderView() {
		// Skipping an unchanged status stops the views being set again on every move event.
		if (lastStatus == currentStatus) {
			return;
		}
		lastStatus = currentStatus;
		if (currentStatus == STATUS_PULL_TO_REFRESH) {
			description.setText(getResources().getString(R.string.pull_to_refresh));
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progressBar.setVisibility(View.GONE);
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(getResources().getString(R.string.release_to_refresh));
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(180);
			progressBar.setVisibility(View.GONE);
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(getResources().getString(R.string.refreshing));
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			description.setText(getResources().getString(R.string.pull_to_refresh));
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progressBar.setVisibility(View.GONE);
		}
		refreshUpdatedAtValue();
	}

	/**
	 * 显示距上次刷新的时间
	 */
	private void refreshUpdatedAtValue() {
		// Keys are the prefix plus the id, such as updated_at3 for id 3; -1 means nothing stored
		// yet.
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String updateAtValue;
		if (lastUpdateTime == -1) {
			updateAtValue = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			updateAtValue = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			updateAtValue = getResources().getString(R.string.updated_just_now);
		} else {
			String value;
			if (timePassed < ONE_HOUR) {
				// Units are whole and rounded down: 5,400,000 ms, 90 minutes, is past ONE_HOUR and
				// reads as 1 hour.
				value = (timePassed / ONE_MINUTE) + "分钟";
			} else if (timePassed < ONE_DAY) {
				value = (timePassed / ONE_HOUR) + "小时";
			} else if (timePassed < ONE_MONTH) {
				value = (timePassed / ONE_DAY) + "天";
			} else if (timePassed < ONE_YEAR) {
				value = (timePassed / ONE_MONTH) + "个月";
			} else {
				value = (timePassed / ONE_YEAR) + "年";
			}
			// The amount and unit fill the format of the updated_at string resource.
			updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
		}
		updateAt.setText(updateAtValue);
	}

	/**
	 * 下拉刷新的监听器
	 */
	public interface PullToRefreshListener {
		/**
		 * 刷新时调用 (主线程); 完成后调用 finishRefreshing()
		 */
		void onRefresh();
	}
}
