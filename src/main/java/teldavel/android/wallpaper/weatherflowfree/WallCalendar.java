package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * The date, drawn as the digital clock draws the time.
 */
public class WallCalendar extends WallClock {

	// The date format list's values index these patterns.
	static final String[] FORMATS = {"yyyy/MM/dd", "MM/dd EEE", "EEE, MMM d", "EEEE d MMMM yyyy"};

	private String mFormat = FORMATS[0];

	public WallCalendar(Context context, SharedPreferences prefs) {
		super(context, prefs, "key_background_wallcalendar_", "key_wallcalendar_color1",
				1 / 7.0f, 1 / 2.0f, 2 / 3.0f);
	}

	public void onDraw(Canvas canvas, Calendar cal) {
		drawText(canvas, DateFormat.format(mFormat, cal).toString());
	}

	public void setFontForCalendar(int font) {
		setFontForClock(font);
	}

	public void setDateFormat(int format) {
		mFormat = FORMATS[format];
	}

	public void setCalendarColor(int effectStyle) {
		setColor(effectStyle);
	}
}
