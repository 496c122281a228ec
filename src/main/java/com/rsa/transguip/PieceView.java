package com.rsa.transguip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Displays the download progress, and a fragment of data for the current piece. */
public class PieceView extends View {
	/**
	 * Callers set these public fields before drawing. pieceData holds bitCount bits, most
	 * significant bit first, so it needs at least (bitCount + 7) / 8 bytes.
	 */
	private Paint paint = new Paint();
	public long bitCount;
	public byte[] pieceData;
	public double fraction;

   	public PieceView(Context context) {
        	super(context);
    	}

    	/** Default constructor. */
    	public PieceView(Context context, AttributeSet attrs) {
        	super(context, attrs);
    	}


    	/** Default constructor. */
    	public PieceView(Context context, AttributeSet attrs, int defStyle) {
        	super(context, attrs, defStyle);
    	}

	/** Draws the display.
	 * 
	 * @param canvas View canvas.
	 */
	public void onDraw(Canvas canvas) {
	    // width of the area on the right used for the progress value
	    int textWidth = (int) (46.0f * getResources().getDisplayMetrics().scaledDensity);

	    // clear background
	    paint.setColor(ActivityHelper.themeLight ? Color.WHITE : Color.BLACK);
	    paint.setStyle(Paint.Style.STROKE);
	    canvas.drawPaint(paint);

	    // make a frame for both progress bar and piece view
	    paint.setColor(Color.GRAY);
	    int pv_w = getWidth() - textWidth;
	    int pv_h = getHeight();
	    // Rows 0 to 3 frame the progress bar. The piece bar is framed from row 5 down.
	    canvas.drawRect(0, 0, pv_w + 1, (3), paint);
	    canvas.drawRect(0, 5,
	    	pv_w + 1, pv_h - 1, paint);

	    if (bitCount == 0) {
	    	// Cannot draw piece content: no data
	    	return;
	    }

	    // Draw piece status bar {
	    int h_bitCounter = 0;
	    int v_bitCounter = 0;
	    int x0 = 0;
	    int x1;
	    paint.setStyle(Paint.Style.FILL);
	    // Bits that fall on the same pixel column are merged into one bar. Its brightness is the
	    // share of set bits; with 4 bits per column and 3 set, the channel value is 3 * 255 / 4 =
	    // 191.
	    for (int bitNo = 0, byteNo = 0; bitNo < bitCount; byteNo++) {
	    	byte data = pieceData[byteNo];
	    	for (int i = 0; i <= 7; i++) {
	    		boolean redBit = ((data & 0x80) != 0);
	    		h_bitCounter++;
	    		if (redBit) v_bitCounter++;
	    		data <<= 1;
	    		// bitCount is a long, so this division is done in long arithmetic.
	    		x1 = (int)((bitNo + 1) * pv_w / bitCount);
	    		// On the last bit, the remaining group is drawn even if it adds no new column.
	    		if (x1 > x0 || bitNo == (bitCount - 1)) {
					int color = Color.rgb((v_bitCounter * 255 / h_bitCounter), 
											(v_bitCounter * 255 / h_bitCounter), 0);
					if (ActivityHelper.themeLight) {
						// The XOR leaves the alpha byte unchanged.
						color ^= 0x00FFFFFF; // invert bits in RGB
					}
	    			paint.setColor(color);
	    			canvas.drawRect(x0 + 1, 6,
	    				x1 + 1, pv_h - 1, paint);
    				v_bitCounter = 0;
					h_bitCounter = 0;
					x0 = x1;
	    		}
    			bitNo++;
    			if (bitNo >= bitCount) break;
	    	}
	    }
	    //} end of Draw piece status bar

	    // Draw progress bar {
	    paint.setColor(Color.rgb(0, 200, 8));
	    paint.setStyle(Paint.Style.FILL);
	    // fraction is taken as 0 to 1, so 1 fills the full bar width.
	    int progressValue = (int) (fraction * (pv_w + 1));
	    canvas.drawRect(1, 1,
	        progressValue, 3, paint);
	    //} end of Draw progress bar

	    // Draw percent text {
		paint.setColor(ActivityHelper.themeLight ? Color.BLACK : Color.WHITE);
	    paint.setTextSize(pv_h - 4);
	    paint.setTextAlign(Paint.Align.CENTER);
	    canvas.drawText(String.format("%.01f%%", 100 * fraction),
	    	getWidth() - textWidth / 2, pv_h - 3, paint);
	    //} end of Draw percent text
	}
}
