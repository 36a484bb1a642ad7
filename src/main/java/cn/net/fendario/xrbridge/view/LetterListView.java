/*
 * onDraw splits the height inside the padding into 26 equal rows and centres one letter in each.
 * dispatchTouchEvent turns a touch's Y into an index over the same rows, so what is drawn and what
 * is hit agree. The field choose is shared between them: a touch sets it, onDraw draws that letter
 * bold and blue, and lifting or cancelling clears it.
 */
package cn.net.fendario.xrbridge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z side index. The letters are drawn one under the other over the whole height; touching or
 * dragging over a letter reports it to the listener, and lifting the finger reports null.
 */
public class LetterListView extends View {

	/*** 字母 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/*** 选中字母的监听 */
	private OnTouchingChangedListener onTouchingChangedListener;

	/*** 当前选中的字母序号, -1 无 */
	private int choose = -1;

	/**
	 * One Paint serves every letter; reset() at the start of each letter keeps the chosen letter's
	 * colour and bold face from carrying over to the next one.
	 */
	private Paint paint = new Paint();

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingChangedListener(OnTouchingChangedListener onTouchingChangedListener) {
		this.onTouchingChangedListener = onTouchingChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0 || width <= 0) {
			return;
		}
		// Example: 520 px of height gives 20 px per row, so the text size is 16 unless the view is
		// narrower than 20 px.
		float singleHeight = (float) height / LETTERS.length;
		// 字号随高度变化, 不超过宽度
		float textSize = Math.min(singleHeight * 0.8f, width * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#666666"));
			}
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down until the middle of the glyphs sits on the middle of the row.
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2f
					- (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int index = -1;
		// Without height the index stays -1, so a down or move is ignored, while an up still
		// reports null.
		if (height > 0) {
			// Example: top padding 0, height 520, touch at y 45 gives 45 / 520 * 26 = 2.25,
			// truncated to 2, the letter C. A touch less than one row above the top truncates
			// toward zero and gives A; a touch further above, or below the bottom, falls outside
			// 0..25 and is skipped.
			index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 只在字母改变时通知
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingChangedListener != null) {
					onTouchingChangedListener.onTouchingChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (onTouchingChangedListener != null) {
				onTouchingChangedListener.onTouchingChanged(null);
			}
			invalidate();
			break;
		}
		// Returning true for every event claims the whole gesture, so moves and the final up keep
		// arriving after the finger leaves the view; super is never called, so onTouchEvent and
		// any OnTouchListener never see these events.
		return true;
	}

	/**
	 * 字母触摸改变的回调; 手指离开时 letter 为 null
	 */
	public interface OnTouchingChangedListener {
		void onTouchingChanged(String letter);
	}
}
