/*
 * Draws a filled circle, a rim, a moving arc while spinning, and optional centred text. Colours,
 * widths, speed and frame delay come from layout attributes, read once in the constructor. spin
 * posts a Runnable on the view's own queue; the Runnable advances the arc's start angle, redraws,
 * and reposts itself every mDelayMillis while mSpinning holds. stopSpinning and detaching from the
 * window both drop the pending post.
 */
package com.priravan.pictalk.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.priravan.pictalk.R;

/**
 * A spinning progress wheel: a bar of barLength degrees that runs round a rim while spin() is on.
 * Styled by the ProgressWheel attributes (attrs_progresswheel.xml).
 */
public class ProgressWheel extends View {

	private String mText;
	private int mTextColor, mBarColor, mRimColor, mCircleColor;
	private float mTextSize, mRimWidth, mBarWidth, mRadius;
	/**
	 * mSpinSpeed is degrees per frame, mDelayMillis the gap between frames in ms, and mBarLength
	 * the arc's sweep in degrees.
	 */
	private int mSpinSpeed, mDelayMillis, mBarLength;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mProgress;
	private boolean mSpinning;

	private final Runnable mSpinner = new Runnable() {
		public void run() {
			// With the defaults of 10 degrees every 16 ms the bar makes a full turn in 36 frames,
			// about 0.58 s; the modulo keeps the angle in 0 to 359.
			mProgress = (mProgress + mSpinSpeed) % 360;
			invalidate();
			// The flag is checked before reposting, so clearing it ends the loop after the current
			// frame.
			if (mSpinning) {
				postDelayed(this, mDelayMillis);
			}
		}
	};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dimension defaults are given in dp and scaled by density, so 4 dp is 8 px at density 2.
		float dp = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		mText = a.getString(R.styleable.ProgressWheel_text);
		mTextColor = a.getColor(R.styleable.ProgressWheel_textColor, Color.BLACK);
		mTextSize = a.getDimension(R.styleable.ProgressWheel_textSize, 14 * dp);
		mBarColor = a.getColor(R.styleable.ProgressWheel_barColor, 0xFFFF5301);
		mRimColor = a.getColor(R.styleable.ProgressWheel_rimColor, 0x44000000);
		mRimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, 4 * dp);
		mSpinSpeed = a.getInt(R.styleable.ProgressWheel_spinSpeed, 10);
		mDelayMillis = a.getInt(R.styleable.ProgressWheel_delayMillis, 16);
		mCircleColor = a.getColor(R.styleable.ProgressWheel_circleColor, Color.TRANSPARENT);
		mRadius = a.getDimension(R.styleable.ProgressWheel_radius, 0);
		mBarWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, 4 * dp);
		mBarLength = a.getInt(R.styleable.ProgressWheel_barLength, 60);
		// The TypedArray is recycled only after every attribute has been read from it.
		a.recycle();
	}

	public void spin() {
		// The guard stops a second spin call from queueing a second Runnable, which would double
		// the speed.
		if (!mSpinning) {
			mSpinning = true;
			post(mSpinner);
		}
	}

	public void stopSpinning() {
		mSpinning = false;
		removeCallbacks(mSpinner);
		// Resetting the angle makes the next spin start from the top.
		mProgress = 0;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		mSpinning = false;
		removeCallbacks(mSpinner);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the thicker stroke plus 1 px is kept clear so strokes aren't clipped at the edge; a
		// 100x80 view with 4 px strokes gets inset 3 and r = 40 - 3 = 37.
		float inset = Math.max(mRimWidth, mBarWidth) / 2 + 1;
		float r = Math.min(getWidth(), getHeight()) / 2f - inset;
		// The radius attribute can only shrink the circle, never grow it past the view.
		if (mRadius > 0) {
			r = Math.min(r, mRadius);
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mBounds.set(cx - r, cy - r, cx + r, cy + r);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mCircleColor);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mRimColor);
		mPaint.setStrokeWidth(mRimWidth);
		canvas.drawCircle(cx, cy, r, mPaint);
		if (mSpinning) {
			mPaint.setColor(mBarColor);
			mPaint.setStrokeWidth(mBarWidth);
			// drawArc counts angles clockwise from 3 o'clock, so subtracting 90 puts progress 0 at
			// 12 o'clock.
			canvas.drawArc(mBounds, mProgress - 90, mBarLength, false, mPaint);
		}
		if (mText != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			// The text is centred horizontally by its measured width; adding a third of the size
			// to the baseline roughly centres it vertically.
			canvas.drawText(mText, cx - mPaint.measureText(mText) / 2, cy + mTextSize / 3, mPaint);
		}
	}
}
