/*
 * Robolectric tests that drive the live wallpaper engine end to end. show() stores a neutral setup
 * plus per-test values, adds an accelerometer and shows the engine through WallpaperHost. Tests
 * then feed touches, offsets, sensor events and visibility changes, and read frames, or private
 * fields by reflection through WallpaperHost.field. Drawing runs on the engine's LivePaint thread,
 * so pause() waits until that thread is WAITING before a test changes state it then reads.
 * Preferences written during a test reach the running wallpaper, and several tests rely on that.
 */
package teldavel.android.wallpaper.weatherflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teldavel.android.wallpaper.weatherflowfree.WallpaperHost.field;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * What the wallpaper draws and does, driven through FlareLiveWallPaper's engine as the system drives it.
 * Each test starts on a black screen without clock, date, sun or auto effects, with black clouds,
 * so that what a test draws stands out.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("teldavel.android.wallpaper.weatherflowfree", Context.MODE_PRIVATE);
	private WallpaperHost mHost;

	private void show(Object... keysAndValues) throws Exception {
		// The neutral values are written first so that the per-test values in the next put
		// override them.
		put("key_showclock", false, "key_showdate", false, "key_set_show_sunmoon_on", false,
				"key_autoeffect", false, "key_background_type", "0", "key_cloud_colorlist", "1");
		put(keysAndValues);
		mHost = new WallpaperHost();
		// An accelerometer for the engine to register with when it becomes visible.
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		mHost.show();
	}

	@After
	public void close() {
		if (mHost != null) mHost.close();
	}

	private void put(Object... keysAndValues) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			Object value = keysAndValues[i + 1];
			// Only Boolean, Integer and String values are handled; any other type fails the String
			// cast.
			if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer) editor.putInt(key, (Integer) value);
			else editor.putString(key, (String) value);
		}
		editor.commit();
	}

	private void touch(int action, float x, float y) {
		// A single-pointer event with down and event time 0.
		mHost.engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Pixels of exactly this colour in the rectangle. */
	private static int count(Bitmap frame, int left, int top, int right, int bottom, int color) {
		// Right and bottom are exclusive, and only exact ARGB matches count, so antialiased edge
		// pixels are left out.
		int[] pixels = new int[(right - left) * (bottom - top)];
		frame.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
		int n = 0;
		for (int pixel : pixels) {
			if (pixel == color) n++;
		}
		return n;
	}

	/**
	 * The running effects that a touch of size 5 sets (size 7); an auto effect that came before the
	 * first preference pass turned them off is 15 or more.
	 */
	private List<Object> runningEffects() throws Exception {
		List<Object> running = new ArrayList<Object>();
		for (Object effect : (Object[]) field(field(mHost.engine.mLivePaint, "mTouchEffectSet"), "mTouchEffects")) {
			// mEffecting marks a running effect, and size 7 keeps only those set by this test's
			// touches.
			if ((Boolean) field(effect, "mEffecting") && (Integer) field(effect, "mSize") == 7) running.add(effect);
		}
		return running;
	}

	private Object cloud(int i) throws Exception {
		return ((Object[]) field(field(mHost.engine.mLivePaint, "mScrollEffectSet"), "mScrollEffects"))[i];
	}

	private void pause() throws Exception {
		mHost.engine.onVisibilityChanged(false);
		// Polls up to 200 times at 10 ms, about two seconds, for the drawing thread to block.
		for (int i = 0; i < 200 && mHost.engine.mLivePaint.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(10);
		}
		assertEquals(Thread.State.WAITING, mHost.engine.mLivePaint.getState());
	}

	// 1. Touch effects

	@Test
	public void touchSetsEffectsOfTheChosenKindAndTheNextFramesDrawThem() throws Exception {
		// Colour list "4" and blinking off let the frames show the effects as solid white at the
		// touch points.
		show("key_effecttypelist", "10", "key_colorlist", "4", "key_directionlist", "2",
				"key_circlesizelist", "5", "key_numberofdotslist", "3", "key_effecttext", "HI",
				"key_effect_blinking", false);
		touch(MotionEvent.ACTION_DOWN, 240, 600);
		touch(MotionEvent.ACTION_MOVE, 300, 600);
		List<Object> running = runningEffects();
		assertEquals(6, running.size());
		for (Object effect : running) {
			assertEquals(10, field(effect, "mEffectType"));
			assertEquals(Color.WHITE, field(effect, "mEffectColor"));
			assertEquals(2, field(effect, "mEffectDirection"));
			assertEquals("HI", field(effect, "mEffectText"));
		}
		Bitmap frame = mHost.nextFrame(2);
		assertEquals(Color.WHITE, frame.getPixel(240, 600));
		assertEquals(Color.WHITE, frame.getPixel(300, 600));

		// With touch effects off, a new down starts none: the count stays six and the touched
		// pixel stays black.
		put("key_toucheffect_on", false);
		touch(MotionEvent.ACTION_DOWN, 100, 650);
		assertEquals(6, runningEffects().size());
		assertEquals(Color.BLACK, mHost.nextFrame(2).getPixel(100, 650));
	}

	// 2. Auto effects

	@Test
	public void autoEffectsComeByThemselvesInTheSecondsTheirTypeAsks() throws Exception {
		// Type 3 asks for effects in every third second. They start anywhere on the frame, and in
		// this setup nothing else draws white.
		show("key_effecttypelist", "3", "key_colorlist", "4", "key_effect_blinking", false);
		// The wallpaper reads the second of its last frame, so it leaves the multiple of 3 too.
		while (second() % 3 != 1) mHost.nextFrame(1);
		mHost.nextFrame(2);
		put("key_autoeffect", true);
		// Until the clock reaches the next multiple of 3, no frame may show white.
		while (second() % 3 != 0) {
			assertEquals(0, count(mHost.nextFrame(1), 0, 0, 480, 720, Color.WHITE));
		}
		// Allows up to 4 s of frames for an effect to appear after the second turns.
		long end = System.currentTimeMillis() + 4000;
		int white = 0;
		while (white == 0 && System.currentTimeMillis() < end) {
			white = count(mHost.nextFrame(1), 0, 0, 480, 720, Color.WHITE);
		}
		assertTrue(white > 0);
	}

	private static int second() {
		return Calendar.getInstance().get(Calendar.SECOND);
	}

	// 3. Clouds follow the finger

	/** A finger's way in small steps, as the system reports it. */
	private void drag(float fromX, float fromY, float toX, float toY) {
		// 100 equal steps, the last one landing exactly on the end point.
		for (int i = 1; i <= 100; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 100, fromY + (toY - fromY) * i / 100);
		}
	}

	@Test
	public void aCloudGrabbedOnDownFollowsTheFingerUntilUp() throws Exception {
		show("key_toucheffect_on", false, "key_cloud_colorlist", "999",
				"key_cloud_customcolor_effect", Color.GREEN);
		put("key_cloud_touchmove", false);
		Object cloud = cloud(0);
		float x = (Float) field(cloud, "mPosX"), y = (Float) field(cloud, "mPosY");
		// The down lands on the cloud's own position, read from its fields, so the touch grabs it.
		touch(MotionEvent.ACTION_DOWN, x, y);
		drag(x, y, 240, 690);
		touch(MotionEvent.ACTION_UP, 240, 690);
		// With key_cloud_touchmove off, the cloud never enters the bottom band y 560 to 720 that
		// the finger reached.
		assertEquals(0, count(mHost.nextFrame(2), 0, 560, 480, 720, Color.GREEN));

		put("key_cloud_touchmove", true);
		// x is read again in case the cloud drifted; y is reused.
		x = (Float) field(cloud, "mPosX");
		touch(MotionEvent.ACTION_DOWN, x, y);
		drag(x, y, 240, 690);
		assertTrue(count(mHost.nextFrame(2), 0, 560, 480, 720, Color.GREEN) > 0);
		touch(MotionEvent.ACTION_UP, 240, 690);
		// After the up, the finger's moves no longer carry the cloud, so it stays in the bottom
		// band.
		drag(240, 690, 240, 300);
		assertTrue(count(mHost.nextFrame(2), 0, 560, 480, 720, Color.GREEN) > 0);
	}

	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) mHost.service.getSystemService(Context.SENSOR_SERVICE));
	}

	// 4. Slide and tilt

	@Test
	public void slideMovesBackgroundAndCloudsAndTiltTurnsEffectsOnlyWhenSet() throws Exception {
		// Background type 1 draws stripes, which makes a sideways shift visible in a single row.
		show("key_background_type", "1");
		Bitmap before = mHost.nextFrame(2);
		// Paused so that no frame is drawn while the offset changes.
		pause();
		Object cloud = cloud(0);
		float cloudX = (Float) field(cloud, "mPosX");
		// From the first offset 1.0 down to 0.5: the clouds go 3 right, the stripes 15 right.
		mHost.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -465, 0);
		assertEquals(cloudX + 3, (Float) field(cloud, "mPosX"), 0);
		mHost.engine.onVisibilityChanged(true);
		Bitmap after = mHost.nextFrame(2);
		int[] row = new int[480], shifted = new int[480];
		before.getPixels(row, 0, 480, 0, 700, 480, 1);
		after.getPixels(shifted, 0, 480, 0, 700, 480, 1);
		assertFalse(Arrays.equals(row, shifted));
		// Row 700 moved 15 px right: the new row's pixels 15 to 479 equal the old row's 0 to 464.
		assertTrue(Arrays.equals(Arrays.copyOfRange(row, 0, 465), Arrays.copyOfRange(shifted, 15, 480)));

		TouchEffectSet effects = (TouchEffectSet) field(mHost.engine.mLivePaint, "mTouchEffectSet");
		float azimuth = effects.getAzimuth(), pitch = effects.getPitch();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// With key_effect_orientation_on not set, the accelerometer event leaves azimuth and pitch
		// unchanged.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {3, 4, 9}).build());
		assertEquals(azimuth, effects.getAzimuth(), 0);
		assertEquals(pitch, effects.getPitch(), 0);
		put("key_effect_orientation_on", true);
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {3, 4, 9}).build());
		// Once the setting is on, the event's x and y values 3 and 4 become azimuth and pitch.
		assertEquals(3, effects.getAzimuth(), 0);
		assertEquals(4, effects.getPitch(), 0);
		// The first home page's offset 0 gives no ratio to nudge the tilt by.
		mHost.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		assertEquals(3, effects.getAzimuth(), 0);
	}

	// 5. Preference changes

	@Test
	public void aChangedPreferenceReachesTheRunningWallpaper() throws Exception {
		// The surface change's full pass applies what was stored before: the clock and sun type 1.
		show("key_showclock", true, "key_set_sun_type", "1");
		Object sun = field(mHost.engine.mLivePaint, "mSunAndMoon");
		Bitmap frame = mHost.nextFrame(2);
		assertEquals(1, field(sun, "mSunType"));
		// The band y 170 to 245 holds the clock's white text, and row 700 is all black on
		// background type 0.
		assertTrue(count(frame, 0, 170, 480, 245, Color.WHITE) > 0);
		assertEquals(480, count(frame, 0, 700, 480, 701, Color.BLACK));

		put("key_showclock", false);
		put("key_set_sun_type", "0");
		// Turning the clock off removes the white from the band, and the running sun takes type 0.
		assertEquals(0, count(mHost.nextFrame(2), 0, 170, 480, 245, Color.WHITE));
		assertEquals(0, field(sun, "mSunType"));
		// Background type 1: white stripes on black. Changed while hidden, as behind the settings
		// screen: a frame drawn during the change can take the new type without its bitmap.
		pause();
		put("key_background_type", "1");
		mHost.engine.onVisibilityChanged(true);
		// The type 1 stripes put white on row 700.
		assertTrue(count(mHost.nextFrame(2), 0, 700, 480, 701, Color.WHITE) > 0);

		// A value that is not a number is only logged; the wallpaper keeps drawing what it had.
		put("key_background_type", "stripes");
		assertTrue(count(mHost.nextFrame(2), 0, 700, 480, 701, Color.WHITE) > 0);
	}

	// 6. Drawing rules: the moon's phases and the clouds' weather colour

	@Test
	public void aWaningMoonIsTheWaxingMoonMirrored() throws Exception {
		SunAndMoon moon = new SunAndMoon(RuntimeEnvironment.getApplication(), mPrefs);
		Calendar night = Calendar.getInstance();
		night.set(Calendar.HOUR_OF_DAY, 21);
		// Two ages, 8 and 19.5 days, both drawn at 21:00 on the same day.
		int[] waxing = moonEnds(moon, night, 8), waning = moonEnds(moon, night, 19.5f);
		float center = (Float) field(moon, "mPosX");
		// Mirrored about the moon's centre, the waning left end equals 2 * center minus the waxing
		// right end, within 2 px, and likewise for the other end.
		assertEquals(2 * center - waxing[1], waning[0], 2);
		assertEquals(2 * center - waxing[0], waning[1], 2);
	}

	/** Leftmost and rightmost columns in the moon's own colour, drawn at that time and age in days. */
	private static int[] moonEnds(SunAndMoon moon, Calendar time, float age) throws Exception {
		// Only age * 10 - 4 is cut to a long, so 19.5 gives 191 and 8 gives 76.
		moon.setMoonAge((929332980L + (long) (age * 10 - 4) * 8640) * 1000);
		Bitmap frame = Bitmap.createBitmap(480, 720, Bitmap.Config.ARGB_8888);
		moon.onDraw(new Canvas(frame), time);
		int colour = (Integer) field(moon, "mColorMoon");
		int[] ends = {480, -1};
		// Each column is scanned for any pixel in the moon's colour; the ends start at 480 and -1,
		// so a frame without the moon returns them unchanged.
		for (int x = 0; x < 480; x++) {
			if (count(frame, x, 0, x + 1, 720, colour) > 0) {
				ends[0] = Math.min(ends[0], x);
				ends[1] = x;
			}
		}
		return ends;
	}

	@Test
	public void cloudsInTheWeatherColourTakeEachNewWeatherColour() throws Exception {
		ScrollEffectSet clouds = new ScrollEffectSet(RuntimeEnvironment.getApplication(), mPrefs, 50);
		clouds.setWeatherColor(Color.rgb(141, 160, 182));
		for (Object cloud : (Object[]) field(clouds, "mScrollEffects")) {
			// Every cloud, not just some, must take the new weather colour.
			assertEquals(Color.rgb(141, 160, 182), field(cloud, "mEffectColor"));
		}
	}

	// 7. Visibility

	@Test
	public void hiddenPausesDrawingShownResumesAndDestroyEndsBothThreads() throws Exception {
		show();
		pause();
		mHost.engine.onVisibilityChanged(true);
		mHost.nextFrame(1);
		// The weather thread is fetched before close, while the engine still holds it.
		Thread weather = (Thread) field(mHost.engine, "mWeatherThread");
		mHost.close();
		LivePaint paint = mHost.engine.mLivePaint;
		// Cleared so that tearDown does not close the host a second time.
		mHost = null;
		// Each join waits at most 2 s, after which isAlive shows whether the thread ended.
		paint.join(2000);
		weather.join(2000);
		assertFalse(paint.isAlive());
		assertFalse(weather.isAlive());
	}
}
