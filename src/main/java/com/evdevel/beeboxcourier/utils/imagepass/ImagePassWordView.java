/*
 * Draws a 3x3 pattern lock and turns the finger's path into a password string. While drawing is
 * true, onTouchEvent adds each point the finger reaches to the shared selected list, and on lift
 * it hands toPassword's result to the listener. onDraw paints from that same list: the joining
 * lines, a line from the last point to the finger, and the nine rings. The host answers a result
 * by calling markError to tint the pattern and clearPassword to wipe it after CLEAR_TIME; a new
 * touch cancels a pending wipe.
 */
package com.evdevel.beeboxcourier.utils.imagepass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。
 * 九个点按行编号1～9，居中排成边长为min(宽,高)的正方形，每格边长为其三分之一，
 * 手指进入点中心三分之一格的范围即连上该点。
 * 密码为连上的点的编号用逗号连接，如"1,2,3,6"，所以n个点的密码长度为2n-1，
 * 少于四个点的密码长度小于6；少于setPasswordMinLength个点时密码为""。
 * 手指抬起时若连上了点，回调onGestureComplete。
 */
public class ImagePassWordView extends View {

	public interface OnCompleteListener {
		void onGestureComplete(String password);

		void onGestureStart();
	}

	private static final long CLEAR_TIME = 500; // clearPassword后图案保留的时间(毫秒)

	private final List<Integer> selected = new ArrayList<Integer>(); // 已连上的点，0～8
	private int passwordMinLength = 4;
	private boolean error = false;
	private boolean drawing = false;
	private float moveX, moveY;
	private OnCompleteListener onCompleteListener;
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Posted by clearPassword; it resets both the selection and the error tint and then redraws,
	 * running on the UI thread through the view's own message queue.
	 */
	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			selected.clear();
			error = false;
			invalidate();
		}
	};

	public ImagePassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		normalPaint.setStyle(Paint.Style.STROKE);
		normalPaint.setStrokeWidth(2 * density);
		normalPaint.setColor(0xFFBBBBBB);
		selectedPaint.setStrokeWidth(3 * density);
		selectedPaint.setColor(0xFF3D9BE9);
		errorPaint.setStrokeWidth(3 * density);
		errorPaint.setColor(0xFFE54B4B);
	}

	public void setPasswordMinLength(int passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/** 稍后清除图案（先让用户看到刚画的或标红的图案） */
	public void clearPassword() {
		removeCallbacks(clearTask);
		postDelayed(clearTask, CLEAR_TIME);
	}

	/** 把当前图案标为错误（红色） */
	public void markError() {
		error = true;
		invalidate();
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float pointX(int index) {
		float cell = cellSize();
		// Centres the square grid in the view: in a 300x500 view the cell is 100, the grid's
		// top-left sits at (0, 100), and index 4, the middle point, lands at (0 + 150, 100 + 150)
		// = (150, 250).
		return (getWidth() - cell * 3) / 2 + cell * (index % 3 + 0.5f);
	}

	private float pointY(int index) {
		float cell = cellSize();
		return (getHeight() - cell * 3) / 2 + cell * (index / 3 + 0.5f);
	}

	private int hitPoint(float x, float y) {
		// A touch must fall within a third of a cell of a centre, about 33 px with 100 px cells.
		// Only the touch position itself is tested, so a path that jumps from point 1 to point 3
		// does not pick up point 2 between them.
		float radius = cellSize() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX(i);
			float dy = y - pointY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void addPoint(float x, float y) {
		int index = hitPoint(x, y);
		// A point joins at most once, so crossing an already selected point leaves the order
		// unchanged.
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
		}
	}

	private String toPassword() {
		// The listener gets "" for a pattern that is too short; since onTouchEvent only reports a
		// non-empty selection, "" always means too few points rather than no touch.
		if (selected.size() < passwordMinLength) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int index : selected) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			// Indices are stored as 0 to 8 but written as 1 to 9.
			sb.append(index + 1);
		}
		return sb.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 开始新的图案，旧图案立即清除
				removeCallbacks(clearTask);
				selected.clear();
				error = false;
				drawing = true;
				// Both callbacks are made without a null check, so a listener must be set before
				// the first touch.
				onCompleteListener.onGestureStart();
				addPoint(moveX, moveY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					addPoint(moveX, moveY);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (drawing) {
					drawing = false;
					// A touch that never reached any point reports nothing.
					if (!selected.isEmpty()) {
						onCompleteListener.onGestureComplete(toPassword());
					}
				}
				break;
			// A cancelled gesture drops the pattern at once and calls no listener method.
			case MotionEvent.ACTION_CANCEL:
				drawing = false;
				selected.clear();
				break;
		}
		// Redrawing after every event keeps the line to the finger following moveX and moveY.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = cellSize();
		// The error colour covers both lines and dots until the next ACTION_DOWN or the delayed
		// clear resets error.
		Paint linePaint = error ? errorPaint : selectedPaint;
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(pointX(selected.get(i - 1)), pointY(selected.get(i - 1)),
					pointX(selected.get(i)), pointY(selected.get(i)), linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX(last), pointY(last), moveX, moveY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			// Each ring has radius cell/4 in the grey stroke paint; selected points also get a dot
			// of radius cell/10, filled because selectedPaint and errorPaint keep the default FILL
			// style.
			canvas.drawCircle(pointX(i), pointY(i), cell / 4, normalPaint);
			if (selected.contains(i)) {
				canvas.drawCircle(pointX(i), pointY(i), cell / 10, linePaint);
			}
		}
	}
}
