package com.s1243808733.graphics.drawable;

import mivaria.top.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer button's icon: three bars at progress 0 that turn into an arrow pointing left at
 * progress 1, following the drawer as it opens. Sizes come from the ldrawer_* dimensions.
 */
public class DrawerArrowDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mSize;
	private final float mBarSize;
	private final float mTopBottomArrowSize;
	private final float mMiddleArrowSize;
	private final float mGap;
	private final float mThickness;
	private float mProgress;

	public DrawerArrowDrawable(Context context) {
		Resources res = context.getResources();
		mSize = res.getDimension(R.dimen.ldrawer_drawableSize);
		mBarSize = res.getDimension(R.dimen.ldrawer_barSize);
		mTopBottomArrowSize = res.getDimension(R.dimen.ldrawer_topBottomBarArrowSize);
		mMiddleArrowSize = res.getDimension(R.dimen.ldrawer_middleBarArrowSize);
		mGap = res.getDimension(R.dimen.ldrawer_gapBetweenBars);
		mThickness = res.getDimension(R.dimen.ldrawer_thickness);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mThickness);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setColor(0xffffffff);
	}

	/**
	 * 0 shows the bars, 1 the arrow; values outside are clamped.
	 */
	public void setProgress(float progress) {
		progress = Math.max(0f, Math.min(1f, progress));
		if (progress != mProgress) {
			mProgress = progress;
			invalidateSelf();
		}
	}

	public float getProgress() {
		return mProgress;
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	private static float lerp(float from, float to, float t) {
		return from + (to - from) * t;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float cx = b.exactCenterX();
		float cy = b.exactCenterY();
		float p = mProgress;
		float offset = mGap + mThickness;
		// The arrow's tip is the left end of its shaft; the head's two bars leave it at 45 degrees.
		float tipX = cx - mMiddleArrowSize / 2;
		float head = (float) (mTopBottomArrowSize * Math.sqrt(0.5));
		float left = cx - mBarSize / 2;
		float right = cx + mBarSize / 2;
		// middle bar -> shaft
		canvas.drawLine(lerp(left, tipX, p), cy, lerp(right, cx + mMiddleArrowSize / 2, p), cy, mPaint);
		// top bar -> upper half of the head
		canvas.drawLine(lerp(left, tipX, p), lerp(cy - offset, cy, p), lerp(right, tipX + head, p), lerp(cy - offset, cy - head, p), mPaint);
		// bottom bar -> lower half of the head
		canvas.drawLine(lerp(left, tipX, p), lerp(cy + offset, cy, p), lerp(right, tipX + head, p), lerp(cy + offset, cy + head, p), mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
