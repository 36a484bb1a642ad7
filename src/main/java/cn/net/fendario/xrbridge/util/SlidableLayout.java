/*
 * Moves between pages by scrolling this view's own content: onInterceptTouchEvent claims a gesture
 * once it is mainly horizontal, onTouchEvent follows the finger with scrollTo and on release picks
 * a page by speed or by nearness, and snapToScreen animates there with a Scroller that
 * computeScroll steps on each frame. mCurScreen is the page layout realigns to and flings count
 * from.
 */
package cn.net.fendario.xrbridge.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each; a horizontal drag or fling moves to the next or
 * previous page, which then snaps into place and is reported to the SlidableLayoutListener.
 * setToScreen(int) shows a page at once and reports nothing. Vertical drags are left to the
 * children (the pages are lists).
 */
public class SlidableLayout extends ViewGroup {

	/**
	 * In pixels per second, the unit asked of the velocity tracker on release.
	 */
	private static final int SNAP_VELOCITY = 600;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private SlidableLayoutListener listener;

	/*** 当前屏 */
	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	public SlidableLayout(Context context) {
		super(context);
		init(context);
	}

	public SlidableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(SlidableLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Each page is exactly as wide as this view and gets this view's own height
			// constraint.
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// Without an exact height the tallest page sets it, capped by an at-most limit.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, height) : maxHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int width = r - l;
		final int height = b - t;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + width, height);
			}
			// A gone page still keeps its slot, so page i always starts at i times the width.
			childLeft += width;
		}
		// Realigns to the current page, for example after a size change, unless a running
		// animation would be cut short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * 直接显示第 whichScreen 屏 (不回调)
	 */
	public void setToScreen(int whichScreen) {
		// Clamped to the pages there are; with no children it gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(whichScreen * getWidth(), 0);
		invalidate();
	}

	/**
	 * 滑动到第 whichScreen 屏, 屏改变时回调
	 */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The animation takes 2 ms per pixel: a 720 px move runs 1440 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// The listener hears of the new page as the animation starts, and only when the page
		// actually changes.
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		if (changed && listener != null) {
			listener.onSlided(this, whichScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Before layout the width is 0, which would divide by zero below.
		if (width <= 0) {
			return;
		}
		// Rounds to the nearest page: with width 720, scrollX 1000 gives 1360 / 720 = 1, and 1100
		// gives 1460 / 720 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		// Called while drawing; postInvalidate asks for another frame until the Scroller is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag is claimed, later moves go straight to onTouchEvent without the checks
		// below.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch while a snap is still running takes the gesture at once, so the page can be
			// caught mid-move.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// 水平移动大于竖直移动时由本控件处理
			int xDiff = (int) Math.abs(mLastMotionX - x);
			int yDiff = (int) Math.abs(mLastMotionY - y);
			// A move counts as a page drag only past the touch slop and when wider than it is
			// tall; otherwise it stays with the child list.
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Resetting x here makes onTouchEvent measure from the point of claim, so the page
				// does not jump by the slop.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is made on demand and recycled at the end of each gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// Kept between the first page and the start of the last.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a fling to the right, which goes back a page; a slower
			// release goes to the nearest page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}
}
