/*
 * Draws one dot per page of a linked ViewPager and tracks the selected page. setViewPager makes
 * the indicator the pager's page-change listener and reads the pager's current item.
 * onPageSelected updates mCurrentPage and redraws, and all three page callbacks are passed on to
 * any listener given through setOnPageChangeListener. ViewPager.setOnPageChangeListener holds a
 * single listener, so other code that wants page events must register here. onMeasure and onDraw
 * both size the dot row from the adapter's page count.
 */
package com.evdevel.beeboxcourier.widget.autoviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器：每页一个圆点，当前页为实心圆，其余为空心圆。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(density);
		mPaintStroke.setColor(0xFFFFFFFF);
	}

	private int getPageCount() {
		// Without a pager the count is 0 and nothing is drawn; once a pager is linked, its adapter
		// must already be set, since getAdapter() is used directly.
		if (mViewPager == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// 圆点间距为一个直径，整体水平居中
		float step = mRadius * 4;
		// Centre-to-centre step is four radii: at density 2 the radius is 6 and the step 24, so
		// four pages span 72 px between the outer centres, centred in the padded width.
		float totalWidth = step * (count - 1);
		float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + step * i, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Width covers the dots plus padding and 2 px of slack: four pages at radius 6 give 24 * 3
		// + 12 + 2 = 86 px plus padding, which resolveSize then fits to the parent's spec.
		int width = (int) (getPaddingLeft() + getPaddingRight() + (count > 0 ? mRadius * 4 * (count - 1) + mRadius * 2 : 0) + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// 每次换了Adapter后都会重新调用，所以同一个ViewPager也重新读取当前页
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		// Reading the pager's item instead of assuming 0 keeps the filled dot right when the pager
		// has already moved.
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Reads the item back from the pager rather than trusting the argument, since the pager
		// may clamp it to its page range.
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the filled dot; scroll offsets are not drawn, so the dot does not
		// travel during a drag.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
