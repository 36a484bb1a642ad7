/*
 * ListView that shows a delete button on a row after a leftward horizontal fling, and tells an
 * OnDeleteListner which row position was tapped for deletion. Every touch goes through onTouch to
 * a GestureDetector; onDown records the row under the finger and clears any shown button, and
 * onFling decides whether to add one. The row layout holding the button, the button view and
 * selectedItem are shared among these handlers, and the click callback reports selectedItem.
 */
package cn.net.fendario.xrbridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.util.DensityUtil;

public class SliderDeleteListView extends ListView implements View.OnTouchListener
{
	/*** 删除按钮 */
	private View deleteBtn;

	/*** 接口 */
	private OnDeleteListner onDeleteListner;

	/*** 手势 */
	private GestureDetector gestureDetector;

	/*** 行布局 */
	private ViewGroup itemLayout;

	/*** 删除按钮状态标记 */
	private boolean isDeleteDown;

	/*** 选择行 */
	private int selectedItem;

	/*** 限制滑动 默认 50 */
	private static final int limitX = 50;

	/*** 是否显示删除按钮; true */
	private boolean isShowDel = true;

	/*** 不能进行滑动的行 */
	private int[] nots;

	/*** 手势监听 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			if (!isDeleteDown)
			{
				// The row under the touch becomes the candidate for a later fling; pointToPosition
				// gives INVALID_POSITION when the point is not on a row. Returning false from this
				// handler lets the ListView's own touch handling go on.
				selectedItem = pointToPosition((int) e.getX(), (int) e.getY());
			}
			removeDelBtn();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// A fling counts only when it is more horizontal than vertical and longer than limitX
			// (50 px). For example, dx -80 and dy 20 add the button if showing is enabled and the
			// row is not in nots; a rightward or short fling removes the button instead.
			if (Math.abs(dx) > Math.abs(dy))
			{
				if (dx > limitX || dx < -limitX)
				{
					if (dx < 0 && isShowDel && !inNots(selectedItem))
					{
						return addDelBtn();
					}
				}
			}
			return removeDelBtn();
		}
	};

	/**
	 * @Title:SliderDeleteListView
	 * @Description:初始化
	 * @param:@param context
	 * @param:@param attrs
	 * @param:@param defStyle
	 * @return_type:
	 * @throws:
	 */
	public SliderDeleteListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		setOnTouchListener(this);
	}

	/*** 初始化 */
	public SliderDeleteListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		setOnTouchListener(this);
	}

	/*** 初始化 */
	public SliderDeleteListView(Context context)
	{
		super(context);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		setOnTouchListener(this);
	}

	/*** 设置删除事件监听 */
	public void setOnDeleteListner(OnDeleteListner onDeleteListner)
	{
		this.onDeleteListner = onDeleteListner;
	}

	/**
	 * @Title:removeDelBtn
	 * @Description:移除删除按钮
	 * @param:@return
	 * @return_type:boolean 始终返回 false
	 * @throws:
	 */
	public boolean removeDelBtn()
	{
		if (itemLayout != null)
			itemLayout.removeView(deleteBtn);

		isDeleteDown = false;
		return false;
	}

	/**
	 * @Title:addDelBtn
	 * @Description:在选择行上添加删除按钮
	 */
	private boolean addDelBtn()
	{
		if (itemLayout != null)
			itemLayout.removeView(deleteBtn);

		isDeleteDown = false;
		deleteBtn = LayoutInflater.from(getContext()).inflate(R.layout.delete_btn, null);

		setDeleteBtnClick();

		// getChildAt takes an index among the visible children, so the adapter position is offset
		// by the first visible position; selectedItem 12 with first visible 10 gives child 2. The
		// result is null when the row is off screen, and the button is then not attached.
		itemLayout = (ViewGroup) getChildAt(selectedItem - getFirstVisiblePosition());

		// The button is 55x35 dp with a 35 px right margin, aligned right and centered vertically;
		// these rules assume the row root is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 55),
				DensityUtil.dip2px(getContext(), 35));
		params.setMargins(0, 0, 35, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		if (itemLayout != null)
			itemLayout.addView(deleteBtn, params);

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scal_btn_show);
		deleteBtn.startAnimation(animation);
		deleteBtn.setVisibility(View.VISIBLE);

		return true;
	}

	/** 触摸监听 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * @Title:setDeleteBtnClick
	 * @Description:删除按钮监听
	 * @param:
	 * @return_type:void
	 * @throws:
	 */
	private void setDeleteBtnClick()
	{
		deleteBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button removes itself before calling back with selectedItem, the row
				// captured at the last down.
				if (itemLayout != null)
					itemLayout.removeView(deleteBtn);

				isDeleteDown = false;
				if (onDeleteListner != null)
				{
					onDeleteListner.onDelete(selectedItem);
				}
			}
		});
	}

	/***
	 * @Title:setNots
	 * @Description:不允许删除的行
	 * @param:@param nots
	 * @return_type:void
	 * @throws:
	 */
	public void setNots(int[] nots)
	{
		this.nots = nots;
	}

	/***
	 * @Title:inNots
	 * @Description:判断pos行是否在nots内
	 * @param:@param pos
	 * @return_type:boolean
	 * @throws:
	 */
	private boolean inNots(int pos)
	{
		// A null nots means every row may show the button.
		if (this.nots != null)
		{
			for (int not : nots)
			{
				if (pos == not)
				{
					return true;
				}
			}
		}
		return false;
	}

	/***
	 * @Title:setShowDel
	 * @Description:设置是否显示删除按钮
	 * @param:@param isShowDel
	 * @return_type:void
	 * @throws:
	 */
	public void setShowDel(boolean isShowDel)
	{
		this.isShowDel = isShowDel;
	}

	/***
	 * @Title: OnDeleteListner
	 * @ClassName: OnDeleteListner
	 * @Description: 删除监听
	 */
	public interface OnDeleteListner
	{
		/**
		 * @Title:onDelete
		 * @Description:删除了position 行
		 * @param:@param posittion
		 * @return_type:void
		 * @throws:
		 */
		void onDelete(int posittion);
	}
}
