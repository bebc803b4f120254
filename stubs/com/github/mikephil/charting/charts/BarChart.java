// Stand-in for MPAndroidChart 2.x's BarChart (a renderer): a view, inflatable from a layout, that
// keeps the data the app gives it (getData()) and draws plain bars (or the no-data text). The
// other settings, touch, zoom, viewport and animation are not modelled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	private String noDataText = "";

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public BarData getData() {
		return data;
	}

	public int getXValCount() {
		return data == null ? 0 : data.getXValCount();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
	}

	public void setNoDataText(String text) {
		this.noDataText = text;
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawBarShadow(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setScaleXEnabled(boolean enabled) {
	}

	public void setScaleYEnabled(boolean enabled) {
	}

	/**
	 * Ignored, unlike MPAndroidChart, which moves the viewport.
	 */
	public void zoom(float scaleX, float scaleY, float x, float y) {
	}

	public void centerViewTo(int xIndex, float yVal, YAxis.AxisDependency axis) {
	}

	/**
	 * Only redraws; MPAndroidChart instead grows the bars from zero over durationMillis.
	 */
	public void animateY(int durationMillis) {
		invalidate();
	}

	/**
	 * Unlike MPAndroidChart, this draws no axes, labels, legend, values or description: only plain
	 * bars or the no-data text.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (data == null || data.getXValCount() == 0) {
			canvas.drawText(noDataText, w / 2f, h / 2f, paint);
			return;
		}
		float max = 0;
		for (int i = 0; i < data.getDataSetCount(); i++)
			for (BarEntry e : data.getDataSetByIndex(i).getYVals())
				max = Math.max(max, e.getVal());
		float slot = (float) w / data.getXValCount();
		for (int i = 0; i < data.getDataSetCount(); i++) {
			BarDataSet set = data.getDataSetByIndex(i);
			float gap = slot * set.getBarSpacePercent() / 200f;
			for (BarEntry e : set.getYVals()) {
				float top = max <= 0 ? h : h - h * e.getVal() / max;
				canvas.drawRect(e.getXIndex() * slot + gap, top, (e.getXIndex() + 1) * slot - gap, h, paint);
			}
		}
	}
}
