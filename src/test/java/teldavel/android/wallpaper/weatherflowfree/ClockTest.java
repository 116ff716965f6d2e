/*
 * Robolectric tests that run the wallpaper through WallpaperHost and check the clock widgets by
 * what gets drawn and what gets stored. They cover formats, the analog face colour, drag and pinch
 * persisted under the place and size keys, and the fallback to the effect colour. Touches go
 * straight to the engine's onTouchEvent with a rising event time, so the engine sees real
 * double-tap timing. Each test writes its preferences before show(), and the wallpaper reads them
 * as it starts.
 */
package teldavel.android.wallpaper.weatherflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clock widgets as the running wallpaper draws and moves them. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
	private SharedPreferences mPrefs;
	private WallpaperHost mHost;
	/**
	 * Event clock in milliseconds; every touch advances it, so events arrive in order.
	 */
	private long mTime = 1000;

	@Before
	public void setUp() throws Exception {
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(Const.SHARED_PREFS_NAME, 0);
	}

	@After
	public void tearDown() {
		if (mHost != null) mHost.close();
	}

	private void show() throws Exception {
		mHost = new WallpaperHost();
		mHost.show();
		mHost.nextFrame(2);
	}

	/** The colour of the one drawn text that matches the pattern. */
	private Integer drawn(String regex) throws Exception {
		// A fresh frame is drawn first so that a preference changed just before is reflected;
		// texts() maps each drawn string to its colour.
		mHost.nextFrame(1);
		Map<String, Integer> texts = mHost.texts();
		for (String text : texts.keySet()) {
			if (text.matches(regex)) return texts.get(text);
		}
		throw new AssertionError(regex + " not drawn in " + texts.keySet());
	}

	private void touch(int action, float... xy) {
		// xy holds one x, y pair per pointer, and each pointer's id is its index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The 50 ms steps keep the two taps of doubleTap close enough together to count as a
		// double tap.
		mTime += 50;
		mHost.engine.onTouchEvent(MotionEvent.obtain(0, mTime, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void doubleTap(float x, float y) {
		// The 1000 ms gaps before and after keep this pair apart from neighbouring touches, so
		// they are not read as part of another double tap.
		mTime += 1000;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		mTime += 1000;
	}

	@Test
	public void frameDrawsTimeAndDateInChosenFormats() throws Exception {
		mPrefs.edit().putString("key_clock_format", "1").putString("key_date_format", "3")
				.putBoolean("key_showanalogclock", true).putInt("key_analogclock_color1", Color.MAGENTA).commit();
		show();
		// Clock format "1" selects the h:mm aa pattern in WallClock.FORMATS.
		drawn("(?i)\\d{1,2}:\\d\\d [ap]m");
		// Date format "3" is EEEE d MMMM yyyy. The analog radius is 480 * 2/5 = 192, so the twelve
		// o'clock bar spans y 240 - 192 = 48 to 240 - 163 = 77, and the checked row 62 lies on it.
		drawn("[A-Z][a-z]+day \\d{1,2} [A-Z][a-z]+ \\d{4}");
		// The analog clock's face: centre (240, 240), radius 192, its twelve o'clock bar 163 to 192 above.
		assertEquals(Color.MAGENTA, mHost.nextFrame(1).getPixel(240, 62));
	}

	@Test
	public void selectedClockFollowsDragAndPinchAndKeepsThem() throws Exception {
		show();
		// Default place at 480 x 720: (160, 240), text size 80, the text above the baseline.
		doubleTap(160, 225);
		// The double tap at y 225 hit the text above the baseline at 240, so the clock is now
		// selected and this down starts a drag.
		touch(MotionEvent.ACTION_DOWN, 160, 225);
		touch(MotionEvent.ACTION_MOVE, 260, 325);
		touch(MotionEvent.ACTION_UP, 260, 325);
		// The finger moved by (100, 100), so the place (160, 240) becomes (260, 340); y follows
		// the place, not the finger's 325.
		assertEquals(260f, mPrefs.getFloat("key_background_wallclock_posx", 0), 0.01);
		assertEquals(340f, mPrefs.getFloat("key_background_wallclock_posy", 0), 0.01);

		touch(MotionEvent.ACTION_DOWN, 250, 330);
		// Pointer index 1 is packed into the action's index bits, and the two fingers start 100
		// apart.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 330, 350, 330);
		touch(MotionEvent.ACTION_MOVE, 250, 330, 450, 330);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 330, 450, 330);
		touch(MotionEvent.ACTION_UP, 250, 330);
		// The fingers spread from 100 to 200 apart, so size 80 doubles to 160. The place stays at
		// 260 because a pinch stops drag moves.
		assertEquals(160f, mPrefs.getFloat("key_background_wallclock_size", 0), 0.01);
		assertEquals(260f, mPrefs.getFloat("key_background_wallclock_posx", 0), 0.01);

		// A double tap elsewhere releases it: a drag then moves nothing.
		doubleTap(40, 690);
		// (260, 320) lies on the moved clock, but the clock is no longer selected, so the drag is
		// ignored.
		touch(MotionEvent.ACTION_DOWN, 260, 320);
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertEquals(260f, mPrefs.getFloat("key_background_wallclock_posx", 0), 0.01);
	}

	@Test
	public void offColourTakesTheEffectColour() throws Exception {
		mPrefs.edit().putInt("key_digitalclock_color1", Color.RED).putInt("key_wallcalendar_color1", Color.BLUE)
				.putString("key_colorlist", "999").putInt("key_customcolor_effect", Color.GREEN).commit();
		show();
		// The default digital format kk:mm matches two digits, a colon and two digits.
		assertEquals(Color.RED, (int) drawn("\\d\\d:\\d\\d"));
		// Turned off while the wallpaper runs: the clock takes the custom effect colour, the date keeps its own.
		mPrefs.edit().putInt("key_digitalclock_color1", Const.UNSET_COLOR_CODE).commit();
		// The change reaches the running widget without a restart; with colour list "999" the test
		// expects the custom effect colour, green.
		assertEquals(Color.GREEN, (int) drawn("\\d\\d:\\d\\d"));
		assertEquals(Color.BLUE, (int) drawn("\\d{4}/\\d\\d/\\d\\d"));
	}
}
