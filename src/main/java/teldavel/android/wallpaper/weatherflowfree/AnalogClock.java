/*
 * Draws an analog clock around the widget's place. onDraw first sets the selection bounds to the
 * square of half-side mSize. It then draws twelve hour bars from 0.85r to r, the hour and minute
 * hands, and, in format 1, a thinner second hand. All of these go through drawHand, which turns an
 * angle measured clockwise from twelve into canvas coordinates. Place, size, paint and selection
 * come from ClockWidget. The owner changes format and colour through setClockFormat and
 * setBarsColor.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;

/**
 * The analog clock: twelve bars round a face and the hands, at the stored radius. Format 0 shows
 * hour and minute hands, format 1 a second hand too.
 */
public class AnalogClock extends ClockWidget {

	private int mFormat = 0;

	public AnalogClock(Context context, SharedPreferences prefs) {
		super(context, prefs, "key_background_analogclock_", "radius", "key_analogclock_color1",
				2 / 5.0f, 1 / 2.0f, 1 / 2.0f);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void onDraw(Canvas canvas, Calendar cal) {
		float r = mSize;
		mBounds.set(mPosX - r, mPosY - r, mPosX + r, mPosY + r);
		// The stroke width grows with the radius, so r = 100 gives 100/25 + 1 = 5 for the bars and
		// the hour and minute hands.
		mPaint.setStrokeWidth(r / 25 + 1);
		for (int i = 0; i < 12; i++) {
			drawHand(canvas, i * 30, r * 0.85f, r);
		}
		// The seconds are added as a fraction so the minute hand moves smoothly: 10 min 30 s gives
		// 10.5, which is 63 degrees.
		float minute = cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) / 60.0f;
		// Calendar.HOUR runs 0 to 11, so noon and midnight both give 0 degrees; at 3:10:30 the
		// hour hand is at (3 + 10.5/60) * 30 = 95.25 degrees.
		drawHand(canvas, (cal.get(Calendar.HOUR) + minute / 60) * 30, 0, r * 0.5f);
		drawHand(canvas, minute * 6, 0, r * 0.75f);
		if (mFormat == 1) {
			// The thinner width is left on the paint, but onDraw sets the width again at its
			// start, so the next frame's bars are not drawn thin.
			mPaint.setStrokeWidth(r / 60 + 1);
			drawHand(canvas, cal.get(Calendar.SECOND) * 6, 0, r * 0.8f);
		}
		drawSelection(canvas);
	}

	/** A line along the angle (degrees clockwise from twelve) from radius from to radius to. */
	private void drawHand(Canvas canvas, float degrees, float from, float to) {
		double a = Math.toRadians(degrees);
		float sin = (float) Math.sin(a), cos = (float) Math.cos(a);
		// Canvas y grows downward, so subtracting cos puts 0 degrees at twelve; 90 degrees gives
		// (x + to, y), which is three o'clock.
		canvas.drawLine(mPosX + from * sin, mPosY - from * cos, mPosX + to * sin, mPosY - to * cos, mPaint);
	}

	public void setClockFormat(int format) {
		mFormat = format;
	}

	public void setBarsColor(int effectStyle) {
		setColor(effectStyle);
	}
}
