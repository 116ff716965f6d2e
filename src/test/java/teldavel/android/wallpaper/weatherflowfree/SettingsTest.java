/*
 * Drives the Settings preference activity under Robolectric and checks what it writes to the
 * shared preferences file that the wallpaper reads. Each test opens a new activity with open(). It
 * then works a preference through tap(), which clicks it and returns its dialog, followed by
 * either ok() for dialogs with a positive button or pickRow() for list dialogs. Both helpers drain
 * the main looper, so listeners and preference writes finish before the asserts run. The
 * preferences file is fetched by name in setUp, so a value a test writes there before open() is
 * what the screen loads. One test also starts a WallpaperHost to check that a saved size reaches
 * the running engine.
 */
package teldavel.android.wallpaper.weatherflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen as the wallpaper picker opens it, and its pickers as the user works them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same file Settings stores its values in; tests read defaults and choices from it, and
	 * one test seeds it before opening the screen.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Set only by open(); tap, ok and pickRow all use it, so every test must call open() first.
	 */
	private Settings mSettings;

	@Before
	public void setUp() {
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				"teldavel.android.wallpaper.weatherflowfree", Context.MODE_PRIVATE);
	}

	private void open() {
		// Robolectric's setup() runs create, start, post-create, resume and visible, so the
		// preference screen is built and its defaults are stored by the time this returns.
		mSettings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	/** Taps the preference and returns the dialog it shows. */
	private AlertDialog tap(String key) {
		Preference pref = mSettings.findPreference(key);
		// Clicking through the preference screen takes the same path as a user's tap, so click
		// listeners and intents fire as they would on a device.
		pref.performClick(mSettings.getPreferenceScreen());
		// Preferences without a dialog, such as the entries that start an activity, give null;
		// their callers then check the started activity instead.
		return pref instanceof DialogPreference ? (AlertDialog) ((DialogPreference) pref).getDialog() : null;
	}

	private void ok(AlertDialog dialog) {
		// The positive button is what commits a DialogPreference's value; idling then runs
		// anything the click posted, so the stored value and summary are current when the test
		// reads them.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pickRow(AlertDialog dialog, int row) {
		// The row serves as both position and id, and no row view is passed.
		dialog.getListView().performItemClick(null, row, row);
		// ListPreference closes its dialog a frame later through the dialog's view, a post the
		// host never runs: close it as that frame would.
		dialog.dismiss();
		// Idling runs what the click and the dismiss posted, such as the upgrade dialog for a
		// locked choice, before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithEveryOptionItsDefaultAndTheAd() {
		open();
		// Every key the screen must offer; a missing one fails with its own key as the message.
		String[] keys = { "key_showclock", "key_clock_format", "key_digitalclock_font", "key_digitalclock_color1",
				"key_showdate", "key_date_format", "key_date_font", "key_wallcalendar_color1", "key_showanalogclock",
				"key_analogclock_format", "key_analogclock_color1", "key_clockposition_change",
				"key_set_symbol_change_on", "key_set_touchchange_on", "key_set_shadowing_on", "key_autoeffect",
				"key_toucheffect_on", "key_effecttypelist", "key_colorlist", "key_customcolor_effect",
				"key_customcolor_effect2", "key_customcolor_effect3", "key_customcolor_effect4", "key_directionlist",
				"key_circlesizelist", "key_numberofdotslist", "key_effecttext", "key_effect_blinking",
				"key_effect_orientation_on", "key_option_effect_dots", "key_option_effect_stars",
				"key_option_effect_hearts", "key_option_effect_message", "key_background_type", "key_backcolorslist",
				"key_customcolor_background", "key_backcolorslist2", "key_customcolor_background2",
				"key_background_stripe_width_integer", "key_background_stripe_ratio", "key_set_show_sunmoon_on",
				"key_set_sun_type", "key_sun_colorlist", "key_sun_customcolor_effect", "key_moon_colorlist",
				"key_moon_customcolor_effect", "key_set_sun_size", "key_cloud_colorlist",
				"key_cloud_customcolor_effect", "key_cloud_customcolor_effect2", "key_cloud_customcolor_effect3",
				"key_cloud_customcolor_effect4", "key_cloud_touchmove", "key_set_clouds_size", "key_set_safemode",
				"key_areaname", "key_weather_update_interval", "key_get_weather_data_by_doubletapping" };
		for (String key : keys) {
			Preference pref = mSettings.findPreference(key);
			assertNotNull(key, pref);
			// Every list value is one the wallpaper parses.
			if (pref instanceof ListPreference) {
				for (CharSequence value : ((ListPreference) pref).getEntryValues()) {
					// The stripe ratio is the only list parsed as a float; every other list must
					// hold whole numbers, or parsing throws NumberFormatException and fails the
					// test.
					if (key.equals("key_background_stripe_ratio")) Float.parseFloat(value.toString());
					else Integer.parseInt(value.toString());
				}
			}
		}
		// Defaults are stored with the type and value the wallpaper reads.
		assertEquals("5", mPrefs.getString("key_background_type", null));
		// List choices are stored as strings, while the stripe width and colours below are stored
		// as ints; reading either with the wrong getter throws ClassCastException.
		assertEquals("2", mPrefs.getString("key_clockposition_change", null));
		// Passing the opposite value as the fallback proves that false was actually stored rather
		// than merely absent; the 0 fallbacks below do the same for the ints.
		assertEquals(false, mPrefs.getBoolean("key_showanalogclock", true));
		assertEquals(30, mPrefs.getInt("key_background_stripe_width_integer", 0));
		assertEquals(Color.BLACK, mPrefs.getInt("key_customcolor_background", 0));
		// A second colour slot starts at Const.UNSET_COLOR_CODE, and its summary then reads with
		// OFF appended.
		assertEquals(Const.UNSET_COLOR_CODE, mPrefs.getInt("key_cloud_customcolor_effect2", 0));
		assertEquals("COLOR #2 OFF", mSettings.findPreference("key_customcolor_effect2").getSummary().toString());
		// The list behind the summaries, white when a slot is off, is dark.
		assertTrue(Color.luminance(mSettings.obtainStyledAttributes(new int[] { android.R.attr.colorBackground }).getColor(0, 0)) < 0.2f);
		// Building every row catches a row layout or summary that throws while the list is drawn.
		ListAdapter rows = mSettings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			assertNotNull(rows.getView(i, null, mSettings.getListView()));
		}
		ViewGroup content = (ViewGroup) mSettings.findViewById(android.R.id.content);
		// The ad layout is taken as the last child of the content frame, so it must stay the last
		// view added there.
		ViewGroup adLayout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void lockedChoicesShowTheUpgradeDialogAndAreReset() {
		open();
		// Row 6 is a locked effect type: picking it opens the upgrade dialog, and the stored value
		// goes back to "0".
		pickRow(tap("key_effecttypelist"), 6);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Full version", shadowOf(upgrade).getTitle().toString());
		assertEquals("0", mPrefs.getString("key_effecttypelist", null));
		// The date font is checked under the key it is stored with.
		upgrade.dismiss();
		pickRow(tap("key_date_font"), 9);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("0", mPrefs.getString("key_date_font", null));
	}

	@Test
	public void fontPickerListsTheFontsAndStoresTheIndex() {
		open();
		AlertDialog dialog = tap("key_digitalclock_font");
		// The font list holds 69 rows; adding or removing a font changes this count.
		assertEquals(69, dialog.getListView().getAdapter().getCount());
		pickRow(dialog, 5);
		// The row index is stored as a string, so row 5 saves "5".
		assertEquals("5", mPrefs.getString("key_digitalclock_font", null));
	}

	@Test
	public void colourPickerStoresTheColourOrOffAndTheSummaryShowsIt() {
		open();
		AlertDialog dialog = tap("key_customcolor_effect2");
		// The third child of the dialog's view is a row of swatches, and clicking that row's third
		// view chooses R.color.red.
		LinearLayout view = (LinearLayout) shadowOf(dialog).getView();
		((ViewGroup) view.getChildAt(2)).getChildAt(2).performClick();
		ok(dialog);
		int red = mSettings.getResources().getColor(R.color.red);
		assertEquals(red, mPrefs.getInt("key_customcolor_effect2", 0));
		Spanned summary = (Spanned) mSettings.findPreference("key_customcolor_effect2").getSummary();
		assertEquals("COLOR #2", summary.toString());
		// The summary's first character carries a ForegroundColorSpan in the chosen colour.
		assertEquals(red, summary.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

		dialog = tap("key_customcolor_effect2");
		// The first view of the dialog's last row is the off choice, which stores
		// Const.UNSET_COLOR_CODE again.
		view = (LinearLayout) shadowOf(dialog).getView();
		((ViewGroup) view.getChildAt(view.getChildCount() - 1)).getChildAt(0).performClick();
		ok(dialog);
		assertEquals(Const.UNSET_COLOR_CODE, mPrefs.getInt("key_customcolor_effect2", 0));
		assertEquals("COLOR #2 OFF", mSettings.findPreference("key_customcolor_effect2").getSummary().toString());
	}

	@Test
	public void sizePickerStoresItsIntAndTheWallpaperResizes() throws Exception {
		open();
		WallpaperHost host = new WallpaperHost();
		try {
			host.show();
			Object sun = WallpaperHost.field(host.engine.mLivePaint, "mSunAndMoon");
			// Read before the change, so the assert can measure how far the new size moves the
			// live engine's sun.
			float before = (Float) WallpaperHost.field(sun, "mSize");
			// The dialog's view is itself the SeekBar; setting it to 80 and pressing OK stores 80
			// as an int, and the running sun then shrinks by 30.
			AlertDialog dialog = tap("key_set_sun_size");
			((SeekBar) shadowOf(dialog).getView()).setProgress(80);
			ok(dialog);
			assertEquals(80, mPrefs.getInt("key_set_sun_size", 0));
			assertEquals(before - 30, (Float) WallpaperHost.field(sun, "mSize"), 0.01f);
		} finally {
			// Closing in finally ends the engine even when an assert fails, so it does not outlive
			// the test.
			host.close();
		}
	}

	@Test
	public void areaNameSummaryShowsTheName() {
		// Committed before open(), so the screen builds its summary from the stored name.
		mPrefs.edit().putString("key_areaname", "Tokyo").commit();
		open();
		assertEquals("Current area: Tokyo", mSettings.findPreference("key_areaname").getSummary().toString());
	}

	@Test
	public void tutorialsAndEntriesOpenTheirScreens() {
		open();
		// The clock tutorial's view wraps a group whose first child shows the text of tutorial01.
		ViewGroup clock = (ViewGroup) ((ViewGroup) shadowOf(tap("key_clock_setting_tutorial")).getView()).getChildAt(0);
		assertEquals(mSettings.getString(R.string.tutorial01), ((TextView) clock.getChildAt(0)).getText().toString());
		assertEquals(mSettings.getString(R.string.message_area_setting_tutorial),
				shadowOf(tap("key_area_setting_tutorial")).getMessage().toString());
		// This tap must leave a dialog showing rather than act at once.
		assertTrue(tap("key_set_initialize_position").isShowing());
		// Each key paired with the simple class name of the activity its tap must start, in this
		// package.
		String[][] entries = { { "key_background_image_select", "GalleryActivity" },
				{ "key_get_weather_data", "WeatherControlActivity" }, { "key_custom_templates", "CustomTemplates" },
				{ "key_get_fullversion", "GetFullVersion" } };
		for (String[] entry : entries) {
			tap(entry[0]);
			// getNextStartedActivity removes the intent it returns, so each entry is matched
			// against its own start.
			assertEquals(Settings.class.getPackage().getName() + "." + entry[1],
					shadowOf(mSettings).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
