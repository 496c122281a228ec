/*
 * Draws a horizontal progress bar: a dark-blue fill sized by the public progress field, a gray
 * outline, and the percentage as centered text.
 */
package com.rsa.transguip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
	/**
	 * Read as a fraction of the full width. For example, 0.5 fills half the bar and shows "50.0%".
	 * No clamping is applied.
	 */
	public double progress = 0;
	private Paint paint = new Paint();

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(Color.rgb(0, 0, 150));
		paint.setStyle(Paint.Style.FILL);
		// The fill's right edge scales the last pixel column. For example, w = 201 and progress =
		// 0.25 gives 50.
		canvas.drawRect(0, 0, (int) (progress * (w - 1)), h - 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, w - 1, h - 1, paint);
		paint.setColor(Color.GRAY);
		// Text height and baseline both use 80% of the view height, so the text fits inside the
		// bar.
		paint.setTextSize((int) (h * 0.8));
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format("%.01f%%", progress * 100), w / 2,
				(int) (h * 0.8), paint);
	}
}
