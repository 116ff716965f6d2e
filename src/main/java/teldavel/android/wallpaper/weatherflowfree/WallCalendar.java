/*
 * Shows the date with WallClock's drawing, selection and gestures, but under its own place, size
 * and colour keys and its own default place. setDateFormat swaps in the pattern that
 * WallClock.onDraw formats.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The date, drawn as the digital clock draws the time, in the date format list's patterns.
 */
public class WallCalendar extends WallClock {

	// The date format list's values index these patterns.
	static final String[] FORMATS = {"yyyy/MM/dd", "MM/dd EEE", "EEE, MMM d", "EEEE d MMMM yyyy"};

	public WallCalendar(Context context, SharedPreferences prefs) {
		super(context, prefs, "key_background_wallcalendar_", "key_wallcalendar_color1",
				1 / 7.0f, 1 / 2.0f, 2 / 3.0f);
		// Replaces the time pattern that the WallClock constructor set.
		mFormat = FORMATS[0];
	}

	public void setFontForCalendar(int font) {
		setFontForClock(font);
	}

	public void setDateFormat(int format) {
		// format must index FORMATS, 0 to 3; any other value throws
		// ArrayIndexOutOfBoundsException.
		mFormat = FORMATS[format];
	}

	public void setCalendarColor(int effectStyle) {
		setColor(effectStyle);
	}
}
