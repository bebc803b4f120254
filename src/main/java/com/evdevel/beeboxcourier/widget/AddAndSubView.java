/*
 * Builds a horizontal stepper in code: a minus Button, a TextView holding the count and a plus
 * Button, with this view handling both buttons' clicks. onClick keeps num between 0 and maxNum,
 * writes it to the text and notifies the listener. The remaining setters change the limits or
 * resize and restyle the children.
 */
package com.evdevel.beeboxcourier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件：“-”按钮、数量、“+”按钮（子View顺序依次为0、1、2）。
 * 数量不小于0；“+”在达到最大值或setCanIncrease(false)时不再增加。
 * 只有按钮引起的变化才回调OnNumChangeListener，setNum不回调。
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	private Button subButton;
	private TextView numText;
	private Button addButton;
	private int num = 0;
	/**
	 * Starts at 0, so until setMaxNum gives a positive value the plus button never raises the
	 * count.
	 */
	private int maxNum;
	private boolean canIncrease = true;
	private OnNumChangeListener onNumChangeListener;

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		subButton = new Button(context);
		subButton.setText("-");
		subButton.setOnClickListener(this);
		numText = new TextView(context);
		numText.setGravity(Gravity.CENTER);
		numText.setText(String.valueOf(num));
		addButton = new Button(context);
		addButton.setText("+");
		addButton.setOnClickListener(this);
		addView(subButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(numText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			// The bounds guard only button presses; setNum stores any value, so a count set above
			// maxNum can still be lowered but not raised.
			if (!canIncrease || num >= maxNum) {
				return;
			}
			num++;
		} else if (v == subButton) {
			if (num <= 0) {
				return;
			}
			num--;
		}
		numText.setText(String.valueOf(num));
		// Called for every accepted press, so a listener must be set before the buttons are used;
		// presses rejected by the bounds return earlier and notify nobody.
		onNumChangeListener.onNumChange(this, num);
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
		numText.setText(String.valueOf(num));
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	/** false时“+”按钮不起作用，“-”仍可用 */
	public void setCanIncrease(boolean canIncrease) {
		this.canIncrease = canIncrease;
	}

	/** 按钮宽高，单位dp */
	public void setButtonLayoutParm(int width, int height) {
		LayoutParams lp = new LayoutParams(dp2px(width), dp2px(height));
		subButton.setLayoutParams(lp);
		// Each button gets its own LayoutParams object, the second copied from the first, so both
		// share one size without sharing one instance.
		addButton.setLayoutParams(new LayoutParams(lp));
	}

	/** 数量的宽度，单位dp */
	public void setEditTextLayoutWidth(int width) {
		numText.setLayoutParams(new LayoutParams(dp2px(width), LayoutParams.WRAP_CONTENT));
	}

	/** 数量文字大小，单位sp */
	public void setTextSize(int size) {
		numText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/** 按钮背景图片，图片代替按钮上的“+”“-”文字 */
	public void setButtonBgResource(int addBtnResource, int subBtnResource) {
		addButton.setBackgroundResource(addBtnResource);
		subButton.setBackgroundResource(subBtnResource);
		addButton.setText("");
		subButton.setText("");
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	private int dp2px(int dp) {
		// Converts with the display density: 40 dp at density 2.0 gives 80 px, and the cast drops
		// any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
