package cn.net.fendario.xrbridge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch. A tap flips the checked state (CompoundButton.performClick), which calls the
 * OnCheckedChangeListener; setChecked does the same from code. Drawn as a rounded track with a
 * round thumb: on the right and green when checked, on the left and grey when not.
 */
public class SwitchButton extends CompoundButton {

	/*** 默认宽高 dp */
	private static final int DEFAULT_WIDTH = 52;
	private static final int DEFAULT_HEIGHT = 28;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (DEFAULT_WIDTH * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (DEFAULT_HEIGHT * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2f;

		// 轨道
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		if (!isEnabled()) {
			paint.setAlpha(128);
		}
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 滑块
		float margin = h / 14f;
		float thumbRadius = radius - margin;
		float cx = isChecked() ? left + w - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}
}
