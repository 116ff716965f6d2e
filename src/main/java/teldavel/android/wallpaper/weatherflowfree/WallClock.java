/*
 * Draws the time as one line of text. onDraw formats the calendar with mFormat through DateFormat,
 * sets the text size to mSize, and draws the text centred on the place, with the place as the
 * baseline. It also records the text's box for selection. WallCalendar reuses all of this with
 * other keys and patterns through the package-private constructor.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * The digital clock: the time as text, centred on its place, its size the text size.
 */
public class WallClock extends ClockWidget {

	// The clock format list's values index these patterns.
	static final String[] FORMATS = {"kk:mm", "h:mm aa", "kk:mm:ss", "h:mm:ss aa"};

	// The pattern onDraw formats the time with.
	String mFormat = FORMATS[0];
	/**
	 * Reused each frame by getTextBounds, so no Rect is allocated while drawing.
	 */
	private Rect mTextBounds = new Rect();

	public WallClock(Context context, SharedPreferences prefs) {
		// On a 480 x 720 display the shorter side 480 gives text size 80 at (160, 240), as the
		// tests expect.
		this(context, prefs, "key_background_wallclock_", "key_digitalclock_color1",
				1 / 6.0f, 1 / 3.0f, 1 / 2.0f);
	}

	WallClock(Context context, SharedPreferences prefs, String keyPrefix, String colorKey,
			float defaultSizeRate, float defaultXRate, float defaultYRate) {
		super(context, prefs, keyPrefix, "size", colorKey, defaultSizeRate, defaultXRate, defaultYRate);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Draws the text centred on the place and keeps its bounds for selection. */
	public void onDraw(Canvas canvas, Calendar cal) {
		String text = DateFormat.format(mFormat, cal).toString();
		mPaint.setTextSize(mSize);
		// The bounds are relative to the baseline, with top negative, so the selection box runs
		// from above the baseline down to any descent.
		mPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		// With CENTER alignment the text is drawn around x, so half the advance width on each side
		// gives the box's left and right.
		float half = mPaint.measureText(text) / 2;
		mBounds.set(mPosX - half, mPosY + mTextBounds.top, mPosX + half, mPosY + mTextBounds.bottom);
		canvas.drawText(text, mPosX, mPosY, mPaint);
		drawSelection(canvas);
	}

	public void setFontForClock(int font) {
		mPaint.setTypeface(Const.getClockFont(mContext, font));
	}

	public void setClockFormat(int format) {
		// format must index FORMATS, 0 to 3.
		mFormat = FORMATS[format];
	}

	public void setClockColor(int effectStyle) {
		setColor(effectStyle);
	}
}
