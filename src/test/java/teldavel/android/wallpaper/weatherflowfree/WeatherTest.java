/*
 * Exercises weather lookups end to end against a WeatherServer started once for the class on port
 * 80. Lookups go by area name, through WeatherDataRequest directly and through a running
 * WallpaperHost; by double tap on the engine; and by a simulated GPS location in
 * WeatherControlActivity. Each result is checked through the toasts shown and the strings saved
 * under key_weather_data and key_symbol_extra_msg. AsyncTask work runs on the calling thread, so
 * idling the main looper after a request delivers its result; the wallpaper's own weather thread
 * is polled with await instead. Const.INIT_STATE is static, so each test puts it back afterwards.
 */
package teldavel.android.wallpaper.weatherflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teldavel.android.wallpaper.weatherflowfree.WallpaperHost.field;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import weather.WeatherServer;

/**
 * Weather by area name (through the running wallpaper and WeatherDataRequest), by double tap and by
 * location (WeatherControlActivity), against the weather stand-in on 127.0.0.1:80 (stubs/hosts
 * points the feeds' host names there).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * One server serves the whole class, since port 80 can be bound only once at a time.
	 */
	private static WeatherServer sServer;
	private Application mApp;
	private SharedPreferences mPrefs;
	/**
	 * Saved so that a test changing the static flag does not leak into the next test.
	 */
	private boolean mInitState;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = new WeatherServer(80);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Before
	public void setUp() {
		// An AsyncTask's background work runs on the thread that executes it; its result still
		// comes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = mApp.getSharedPreferences("teldavel.android.wallpaper.weatherflowfree", Context.MODE_PRIVATE);
		mInitState = Const.INIT_STATE;
	}

	@After
	public void tearDown() {
		Const.INIT_STATE = mInitState;
	}

	@Test
	public void weatherByAreaReachesTheWallpaperAndTheTimerRefreshesIt() throws Exception {
		// The interval is stored as a string, the way the list preference saves it.
		mPrefs.edit().putString("key_areaname", "London").putString("key_weather_update_interval", "300").commit();
		WallpaperHost host = new WallpaperHost();
		host.show();
		await(() -> ShadowToast.shownToastCount() >= 2); // the full pass's toast, then the timer's
		assertEquals("Showers", ShadowToast.getTextOfLatestToast());
		// Condition numbers are saved each followed by a comma, so the single condition 2 reads
		// "2,".
		assertEquals("2,", mPrefs.getString("key_weather_data", ""));
		assertEquals("54", mPrefs.getString("key_symbol_extra_msg", ""));
		LivePaint paint = host.engine.mLivePaint;
		// The effect types the wallpaper draws follow the saved condition numbers.
		assertEquals(Arrays.asList(2), field(paint, "mEffectTypes"));
		Object cloud = ((Object[]) field(field(paint, "mScrollEffectSet"), "mScrollEffects"))[0];
		// The first scroll effect takes its colour from the weather; this is the colour it gets
		// for the showers result.
		assertEquals(Color.rgb(141, 160, 182), field(cloud, "mWeatherColor"));
		host.close();
		((Thread) field(host.engine, "mWeatherThread")).join(); // its last round ends with the test
		// Runs what the thread's last round posted, so no toast or write spills into the next
		// test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void areaNameRetriesItsFirstWordOnMsnThenAsksWwo() throws Exception {
		// The result matches London's, which shows that the first word was tried on its own.
		new WeatherDataRequest(mApp).accessWeatherData("London Bridge");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Showers", ShadowToast.getTextOfLatestToast());
		assertEquals("2,", mPrefs.getString("key_weather_data", ""));
		assertEquals("54", mPrefs.getString("key_symbol_extra_msg", ""));
		// Reykjavik gives two condition numbers, so both are saved, in order.
		new WeatherDataRequest(mApp).accessWeatherData("Reykjavik");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Snow", ShadowToast.getTextOfLatestToast());
		assertEquals("1,3,", mPrefs.getString("key_weather_data", ""));
		assertEquals("34", mPrefs.getString("key_symbol_extra_msg", ""));
		// Clearing first proves that the next value comes from the constructor's own lookup, not
		// from the earlier write.
		mPrefs.edit().clear().commit();
		new WeatherDataRequest(mApp, "Reykjavik"); // the constructor that looks up at once
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1,3,", mPrefs.getString("key_weather_data", ""));
	}

	@Test
	public void unknownPlaceAndNoNetwork() throws Exception {
		// An unknown place still saves "0," and "NG", so the wallpaper has a value to read even
		// when the lookup fails.
		new WeatherDataRequest(mApp).accessWeatherData("Atlantis");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NG", ShadowToast.getTextOfLatestToast());
		assertEquals("0,", mPrefs.getString("key_weather_data", ""));
		assertEquals("NG", mPrefs.getString("key_symbol_extra_msg", ""));
		new WeatherDataRequest(mApp, 51.51, -0.13); // coordinates name no area: "NG" again
		shadowOf(Looper.getMainLooper()).idle();
		// Two toasts so far proves the coordinate lookup showed its own "NG" rather than leaving
		// the earlier one as the latest.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("NG", ShadowToast.getTextOfLatestToast());
		// Removing the mobile network's info makes the request see no connection, so it toasts the
		// disconnected message and the saved data still reads "0,".
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		new WeatherDataRequest(mApp).accessWeatherData("London");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mApp.getText(R.string.msg_network_disconnected), ShadowToast.getTextOfLatestToast());
		assertEquals("0,", mPrefs.getString("key_weather_data", ""));
	}

	@Test
	public void doubleTapFetchesTheWeatherOrSaysTheAreaNameIsUnset() throws Exception {
		mPrefs.edit().putBoolean("key_get_weather_data_by_doubletapping", true).commit();
		WallpaperHost host = new WallpaperHost();
		host.show();
		// With no area name stored, a double tap only toasts that it is unset.
		doubleTap(host);
		assertEquals(mApp.getText(R.string.msg_areaname_is_unset), ShadowToast.getTextOfLatestToast());
		mPrefs.edit().putString("key_areaname", "Tokyo").commit(); // fetches without a toast
		shadowOf(Looper.getMainLooper()).idle();
		// Still one toast: the lookup started by the area change shows none.
		assertEquals(1, ShadowToast.shownToastCount());
		doubleTap(host);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Partly Cloudy", ShadowToast.getTextOfLatestToast());
		assertEquals("1,0,", mPrefs.getString("key_weather_data", ""));
		host.close();
	}

	@Test
	public void weatherByLocationToastsTheConditionNumbers() throws Exception {
		assertEquals("0,1,", locate(35.68, 139.76)); // Tokyo: Google weather knows it
		// New York: Google weather and WWO know no "New", WWO by coordinates does; its current
		// condition counts, not the forecast days after it.
		assertEquals("1,", locate(40.7128, -74.006));
		assertEquals("1,", locate(48.86, 2.35)); // Paris: Google's "Cloudy"
		assertEquals("", locate(0, 0)); // no service knows the place
		// Left before its first fix, the screen takes its dialog down and looks nothing up.
		Robolectric.buildActivity(WeatherControlActivity.class).setup().destroy();
		// The destroyed screen's progress dialog must be gone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		int toasts = ShadowToast.shownToastCount();
		locate(35.68, 139.76); // a new screen's fix reaches only that screen
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	private String locate(double lat, double lng) {
		LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		// Enabled before the activity is built, so its request goes to a provider that is on.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildActivity(WeatherControlActivity.class).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		// Idling delivers the lookup's result; the latest toast then carries the condition numbers
		// when any service knew the place.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Two taps at the bottom of the screen, away from the clocks, as the GestureDetector sees them. */
	private static void doubleTap(WallpaperHost host) {
		// The down times come out as t, t, t+120 and t+120, and the event times as t, t+60, t+120
		// and t+180, so each tap lasts 60 ms and the second down comes 60 ms after the first up,
		// inside the double-tap window. The point (240, 700) sits at the bottom centre of the 480
		// by 720 surface.
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			host.engine.onTouchEvent(MotionEvent.obtain(t + i / 2 * 120, t + i * 60, actions[i], 240, 700, 0));
		}
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 10 seconds, idling the main looper each time so that results
		// posted from other threads are delivered; the final assert fails if time ran out.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}
}
