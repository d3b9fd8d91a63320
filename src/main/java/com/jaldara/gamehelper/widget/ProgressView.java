/*
 * Draws a circular progress ring: a grey disc, then a green pie wedge sweeping fArcNum degrees
 * clockwise from the three o'clock position, then a white disc 5 pixels smaller that covers the
 * centre, so only a 5-pixel band shows progress. setfMax must be called before setProgress, which
 * turns a value into degrees.
 */
package com.jaldara.gamehelper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.kkinstaller.helper.R;

/**
 * 自定义View，圆形进度条
 * 
 */
public class ProgressView extends View {

	private static final int OUTTER = 5;
	private static final int mBgColorResource = R.color.mzw_public_white;
	private static final int mGreyResource = R.color.grey;
	private static final int mGreenColorResource = R.color.green;
	private int mGreyColor;
	private int mGreenColor;

	private int mBgColor;
	private Paint mPaint;
	/**
	 * Sweep angle in degrees, from 0 to 360 for values from 0 to fMax.
	 */
	private float fArcNum;
	private float fMax;

	public ProgressView(Context context) {
		super(context);
		initResource(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResource(context);
	}

	private void initResource(Context context) {
		mPaint = new Paint();
		mPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC));
		// 设置抗锯齿，这样画园的时候就不会有边界毛刺
		mPaint.setAntiAlias(true);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBgColor = context.getResources().getColor(mBgColorResource);
		mGreenColor = context.getResources().getColor(mGreenColorResource);
		mGreyColor = context.getResources().getColor(mGreyResource);
	}

	public float getfArcNum() {
		return fArcNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(mGreyColor);
		// Both circles take their radius from the width alone, while the wedge fills the full
		// bounds, so the layers line up only when the view is square.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
				mPaint);
		// 画扇形
		mPaint.setColor(mGreenColor);
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawArc(rect, 0, fArcNum, true, mPaint);
		mPaint.setColor(mBgColor);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2
				- OUTTER, mPaint);

	}

	public void setfArcNum(float fArcNum) {
		this.fArcNum = fArcNum;
	}

	public void setProgress(float num) {
		// With fMax 200, a value of 50 gives 50 / 200 * 360 = 90 degrees, a quarter ring.
		// postInvalidate lets this be called from a non-UI thread.
		fArcNum = num / fMax * 360;
		postInvalidate();
	}

	public void setProgressNoInvalidate(float num) {
		// The new angle shows only on the next draw, since no redraw is requested.
		fArcNum = num / fMax * 360;
	}

	public float getfMax() {
		return fMax;
	}

	public void setfMax(float fMax) {
		this.fMax = fMax;
	}

}
