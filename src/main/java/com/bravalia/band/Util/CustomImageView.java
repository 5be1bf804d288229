/*
 * An ImageView that runs a battery-info hook after its normal drawing and redraws on every touch.
 * The hook only builds a Paint when IsShowBetteryRemanin is true. A private helper computes a rect
 * offset for placing text roughly centered.
 */
package com.bravalia.band.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

	private static final String TAG_CLASS = CustomImageView.class.getSimpleName() + "> ";
	public boolean IsShowBetteryRemanin = false;

	public CustomImageView(Context context) {
		super(context);
		// 0xffffff has alpha 0, so the background is fully transparent; only this constructor sets
		// it.
		this.setBackgroundColor(0xffffff);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBatteryInfo(canvas);
		return;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// invalidate on each touch forces onDraw, so a changed flag shows after the next touch.
		invalidate();
		return super.onTouchEvent(event);
	}

	private void drawBatteryInfo (Canvas canvas) {
		if (IsShowBetteryRemanin) {
			Paint batteryPaint = new Paint();
			batteryPaint.setColor(0xFF64B5F6);
		}
	}
	
	private Rect getApproxXToCenterText(String text, Typeface typeface, int fontSize, int widthToFitStringInto, int height) {

		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setTextSize(fontSize);
		Rect rc = new Rect();
		
		float fWidthGap = 2.0f;
		float fHeighGap = 4.0f;
		
		float fTextWidth = p.measureText(text);
		// This is the width of "A", used as the text height estimate.
		float fTextHeight = p.measureText("A");

		// Example: width 100, text width 40, fontSize 20 gives left 30+3=33; height 50 and an "A"
		// width of 12 give top 19+14=33. right and bottom stay 0.
		rc.left = (int) ((widthToFitStringInto - fTextWidth) / 2) + (int) (fontSize / 4.0f - fWidthGap);
		rc.top = (int) ((height - fTextHeight) / 2.0f + 0.5f) + (int) (fontSize / 2.0f + fHeighGap);
		
		return rc;
		}
}
