/*
 * Robolectric tests of the settings screens. Each activity is built and set up, then its started
 * intents, dialogs and results are driven through Robolectric shadows as the system would drive
 * them. The tests then check preferences and files. Some also run the wallpaper through
 * WallpaperHost to see a screen's effect on the running engine. Const.INIT_STATE is a static flag
 * shared across tests, so tearDown resets it as well as closing the host.
 */
package teldavel.android.wallpaper.weatherflowfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The screens the settings open, each run from its start; the host's package manager, activity
 * results and content resolver play the system's part, WallpaperHost the running wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private static final String PLUGIN = "teldavel.android.plugin.weatherflowgallery";
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = mApp.getSharedPreferences("teldavel.android.wallpaper.weatherflowfree", Context.MODE_PRIVATE);
	private WallpaperHost mHost;

	@After
	public void tearDown() {
		if (mHost != null) mHost.close();
		// The static flag would otherwise carry into the next test.
		Const.INIT_STATE = false;
	}

	// --- custom templates ---

	@Test
	public void customTemplatesAppliesPluginResultAndWallpaperSavesThumbnail() throws Exception {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = PLUGIN;
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = PLUGIN;
		// Registers the plugin package so that CustomTemplates finds it and starts its
		// MainActivity.
		shadowOf(mApp.getPackageManager()).installPackage(plugin);
		showWallpaper();
		CustomTemplates screen = Robolectric.buildActivity(CustomTemplates.class).setup().get();
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(PLUGIN + ".MainActivity", started.getComponent().getClassName());
		// Entries are key, value and type. The test expects the String, Int, Boolean and Float
		// entries stored and the Double entry skipped, and the thumbnail name and time used for
		// the saved image.
		ArrayList<String> entries = new ArrayList<String>(Arrays.asList("key_effecttext,WOW,String",
				"key_background_stripe_width_integer,20,Int", "key_showclock,false,Boolean",
				"key_symbol_i_size,50.5,Float", "key_unknown,1,Double",
				"key_save_thumbnail_name,mine,String", "key_save_thumbnail_time,1700000000000,Long"));
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("prefs", entries));
		assertTrue(screen.isFinishing());
		assertEquals("WOW", mPrefs.getString("key_effecttext", ""));
		assertEquals(20, mPrefs.getInt("key_background_stripe_width_integer", 0));
		assertFalse(mPrefs.getBoolean("key_showclock", true));
		assertEquals(50.5f, mPrefs.getFloat("key_symbol_i_size", 0), 0);
		assertFalse(mPrefs.contains("key_unknown"));
		// The running wallpaper saves the thumbnail under external storage, named after
		// key_save_thumbnail_name.
		Bitmap thumb = BitmapFactory.decodeStream(new FileInputStream(Environment.getExternalStorageDirectory() + "/WeatherFlow/mine.jpg"));
		// The thumbnail must be 240 x 430, whatever the frame size.
		assertEquals(240, thumb.getWidth());
		assertEquals(430, thumb.getHeight());
	}

	@Test
	public void customTemplatesWithoutPluginOffersStoreAndCancelFinishes() {
		CustomTemplates screen = Robolectric.buildActivity(CustomTemplates.class).setup().get();
		AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.title_get_custom_temaplate_from_market_dialog),
				shadowOf(store).getTitle().toString());
		// The negative button finishes the screen without starting any activity.
		click(store, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	// --- background image ---

	@Test
	public void galleryKeepsTheCroppedImageThatBackgroundType4Draws() throws Exception {
		GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 100 x 100 green PNG is the picked content.
		Uri picked = Uri.fromFile(writePng(new File(mApp.getCacheDir(), "picked.png"), 100, 100));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The crop screen writes the image where asked, at the size asked, and answers its URI.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The image is written at the size the crop intent asked for, to the path it asked for.
		writePng(new File(out.getPath()), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent(out.toString()));
		assertTrue(screen.isFinishing());
		assertEquals(out.toString(), mPrefs.getString("key_background_image", null));

		mPrefs.edit().putString("key_background_type", "4").commit();
		showWallpaper();
		Bitmap frame = mHost.nextFrame(3);
		int green = 0;
		// Samples every 8th pixel in both directions, which leaves room for the clock and date
		// drawn over the image.
		for (int x = 0; x < frame.getWidth(); x += 8)
			for (int y = 0; y < frame.getHeight(); y += 8)
				if (frame.getPixel(x, y) == Color.GREEN) green++;
		// 60 x 90 = 5400 samples, so more than 2700 must be green.
		assertTrue("green samples: " + green, green > (480 / 8) * (720 / 8) / 2);

		// A file that is no image leaves the background colour, and the clock and date still draw on it.
		File text = new File(mApp.getCacheDir(), "picked.txt");
		// An empty file, which cannot be decoded as an image.
		new FileOutputStream(text).close();
		mPrefs.edit().putString("key_background_image", Uri.fromFile(text).toString()).commit();
		frame = mHost.nextFrame(3);
		int[] pixels = new int[480 * 720];
		frame.getPixels(pixels, 0, 480, 0, 0, 480, 720);
		// Counts pixels that differ from the top-left one; any such pixel means something other
		// than a flat background was drawn.
		int other = 0;
		for (int pixel : pixels)
			if (pixel != pixels[0]) other++;
		assertTrue(other > 0);
	}

	@Test
	public void galleryCancelledPickFinishesWithoutChange() {
		GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
		// After a cancelled pick, no crop is started.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		assertFalse(mPrefs.contains("key_background_image"));
	}

	// --- full version ---

	@Test
	public void getFullVersionOpensTheStoreAndClosesOnReturnOrContinue() {
		GetFullVersion screen = Robolectric.buildActivity(GetFullVersion.class).setup().get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.button_get_fullversion),
				offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Uri.parse("market://search?q=pname:teldavel.android.wallpaper.weatherflow"), store.getData());
		// The screen stays open while the store runs, and the store's result closes it.
		assertFalse(screen.isFinishing());
		shadowOf(screen).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(GetFullVersion.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
	}

	// --- initialize position ---

	@Test
	public void initializeStatusDialogOkMovesTheRunningClocksCancelWritesNothing() throws Exception {
		// A stored place away from the default, so that the reset can be seen.
		mPrefs.edit().putFloat("key_background_wallclock_posx", 30).putFloat("key_background_wallclock_posy", 600).commit();
		showWallpaper();
		ClockWidget clock = widget("mWallClock");
		assertEquals(30, clock.mPosX, 0);

		// Cancel leaves the flag unset and the stored place as it was, and writes no calendar key.
		click(openInitializeDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Const.INIT_STATE);
		assertEquals(30, mPrefs.getFloat("key_background_wallclock_posx", 0), 0);
		assertFalse(mPrefs.contains("key_background_wallcalendar_posx"));

		click(openInitializeDialog(), DialogInterface.BUTTON_POSITIVE);
		// OK sets the flag and the running wallpaper's pass clears it, so the widgets move without
		// a restart.
		assertFalse("the wallpaper's pass took the flag", Const.INIT_STATE);
		// These are the defaults on 480 x 720: the clock at 480/3 and 480/2 with size 480/6, the
		// calendar at 480/2 and 480 * 2/3, and the analog radius 480 * 2/5.
		assertEquals(160, clock.mPosX, 0.01);
		assertEquals(240, clock.mPosY, 0.01);
		assertEquals(80, clock.mSize, 0.01);
		ClockWidget calendar = widget("mWallCalendar");
		assertEquals(240, calendar.mPosX, 0.01);
		assertEquals(320, calendar.mPosY, 0.01);
		ClockWidget analog = widget("mAnalogClock");
		assertEquals(192, analog.mSize, 0.01);
	}

	@Test
	public void initStatusActivityOkWritesSymbolPositionsCancelWritesNothing() {
		InitStatusActivity screen = Robolectric.buildActivity(InitStatusActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		assertFalse(Const.INIT_STATE);
		assertFalse(mPrefs.contains("key_symbol_i_posx"));

		screen = Robolectric.buildActivity(InitStatusActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertTrue(Const.INIT_STATE);
		// Positions are offsets from the screen centre (240, 360): i is 80 to the left, and you is
		// 120 below.
		assertEquals(240 - 80, mPrefs.getFloat("key_symbol_i_posx", 0), 0);
		assertEquals(360 + 120, mPrefs.getFloat("key_symbol_you_posy", 0), 0);
	}

	private void showWallpaper() throws Exception {
		mHost = new WallpaperHost();
		mHost.show();
	}

	private ClockWidget widget(String name) throws Exception {
		return (ClockWidget) WallpaperHost.field(mHost.engine.mLivePaint, name);
	}

	/** The settings list with the preference in it, as the preference framework builds it; a tap opens its dialog. */
	private AlertDialog openInitializeDialog() {
		PreferenceActivity settings = Robolectric.buildActivity(SettingsList.class).setup().get();
		// The screen holds only this preference, so list item 0 is the dialog's entry.
		PreferenceScreen screen = settings.getPreferenceManager().createPreferenceScreen(settings);
		screen.addPreference(new InitializeStatusDialog(settings, Robolectric.buildAttributeSet().build()));
		settings.setPreferenceScreen(screen);
		// Runs the main looper so the list view is filled before the click.
		shadowOf(Looper.getMainLooper()).idle();
		settings.getListView().performItemClick(null, 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static class SettingsList extends PreferenceActivity {}

	private static void click(AlertDialog dialog, int button) {
		// Checks that the dialog is showing before clicking, then runs the work the click posted.
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File writePng(File file, int width, int height) throws Exception {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid green image, so frames and crops can be checked for green pixels.
		image.eraseColor(Color.GREEN);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
