/*
 * Settings screen for the wallpaper, inflated from the settings XML into a named
 * shared-preferences file, with a banner ad laid over the bottom of the list. onCreate binds the
 * preferences, registers the activity as a change listener and paints the color summaries, and
 * onDestroy unregisters it. Every preference change re-runs setCustomColors, so each color
 * preference's summary shows its current color. It then runs checkFullversion, which writes a
 * default back over any choice outside the free range and shows a dialog offering the full
 * version. onResume refreshes the area-name summary from the stored value.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Settings extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	/**
	 * Set in onCreate from the preference manager; setCustomColors, onResume and the change
	 * callback all read it, so none of them may run before that assignment.
	 */
	private SharedPreferences mPrefs;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			// The file name must be set before addPreferencesFromResource, so the inflated
			// preferences read and write this named file rather than the default one.
			getPreferenceManager().setSharedPreferencesName(Const.SHARED_PREFS_NAME);
			addPreferencesFromResource(R.xml.settings);

			mPrefs = getPreferenceManager().getSharedPreferences();
			// Registration comes after mPrefs is assigned, because the callback reads mPrefs at
			// once through setCustomColors and checkFullversion.
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Fills the color summaries once at startup; after this only preference changes
			// refresh them.
			setCustomColors();

			// ad
			// Create the adView
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

			// The banner spans the full width and takes only the height it needs.
			LinearLayout.LayoutParams layoutParamsFill1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			adView.setLayoutParams(layoutParamsFill1);

			// make a LinearLayout
			LinearLayout layout = new LinearLayout(this);
			layout.addView(adView);
			// With the wrapper filling the whole screen, bottom gravity pins the banner to the
			// lower edge.
			layout.setGravity(Gravity.BOTTOM);

			ViewGroup.LayoutParams layoutParamsFill = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// addContentView layers the wrapper over the preference list instead of replacing it,
			// so the list stays visible behind the banner.
			addContentView(layout, layoutParamsFill);

			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} catch (Exception e) {
			// Any exception in setup is only logged, and the screen keeps whatever was built
			// before the failure. For example, a failed ad load still leaves the preferences
			// usable.
			Const.Log("settgin error", e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			EditTextPreference pref = (EditTextPreference) getPreferenceScreen()
					.findPreference("key_areaname");

			// The summary is the notice text followed by the stored area name, or the notice alone
			// when no name is stored. Doing this in onResume shows the latest value each time the
			// screen returns.
			pref.setSummary(getText(R.string.summary_areaname_notice)
					+ mPrefs.getString("key_areaname", ""));
		} catch (Exception e) {
			// A missing preference or a failed cast is logged, and the summary keeps its previous
			// text.
			Const.Log("Settings", "key_areaname error");
		}

	}

	@Override
	protected void onDestroy() {
		SharedPreferences sp = getPreferenceManager().getSharedPreferences();
		// Unregistering stops change callbacks from reaching an activity that is being torn down.
		sp.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The colors are repainted before the free-range check. If that check rewrites a value,
		// the commit fires this callback again, which repaints a second time.
		setCustomColors();
		checkFullversion(mPrefs, key);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen scr, Preference pref) {
		return super.onPreferenceTreeClick(scr, pref);
	}

	/**
	 * Builds and shows a two-button dialog from string resources. Only the positive button does
	 * anything: it opens a store search through an ACTION_VIEW intent.
	 */
	private void GetFullVersion() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// タイトル,message,アイコンを設定
		Resources res = getResources();
		String title = res.getString(R.string.title_dialog_get_fullversion);
		String summary = res.getString(R.string.summary_dialog_get_fullversion);

		String btnOk = res.getString(R.string.button_get_fullversion);
		String btnNg = res.getString(R.string.button_continue);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(summary);
		alertDialogBuilder.setIcon(R.drawable.full_version);
		// ボタンを設定
		alertDialogBuilder.setPositiveButton(btnOk,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 選択肢1が選ばれたときの処理 - 選択肢がOKボタンの時
						Uri uri = Uri
								.parse("market://search?q=pname:teldavel.android.wallpaper.weatherflow");
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						// Launched with request code 0 through the activity, not the dialog, so
						// the store opens on top of the settings screen.
						startActivityForResult(i, 0);

					}
				});
		// The negative button only closes the dialog. The reset of the value is done by
		// checkFullversion, whichever button is pressed.
		alertDialogBuilder.setNegativeButton(btnNg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 選択肢2が選ばれたときの処理 - 選択肢がキャンセルボタンの時
					}
				});
		// ダイアログを表示
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Called with the mPrefs field, which this parameter shadows. Only the block whose key matches
	 * the changed key runs. Each block parses the stored string with Integer.parseInt, so a
	 * non-numeric value throws NumberFormatException.
	 */
	private void checkFullversion(SharedPreferences mPrefs, String key) {
		SharedPreferences.Editor edit = mPrefs.edit();
		if (key.equals("key_effecttypelist")) {
			String val = mPrefs.getString("key_effecttypelist", "0");
			// Only effect type 0 is free. Any higher index shows the dialog and is reset to "0".
			if (Integer.parseInt(val) > 0) {
				GetFullVersion();
				edit.putString("key_effecttypelist", "0");
				// This commit fires onSharedPreferenceChanged again for the same key. The stored
				// value is now "0", which passes the check, so it does not trigger a third call.
				edit.commit();
			}
		}
		if (key.equals("key_digitalclock_font")) {
			String val = mPrefs.getString("key_digitalclock_font", "0");
			// Fonts 0 to 7 are free. For example, "8" shows the dialog and is written back as "0".
			if (Integer.parseInt(val) > 7) {
				GetFullVersion();
				edit.putString("key_digitalclock_font", "0");
				edit.commit();
			}
		}
		if (key.equals("key_date_font")) {
			String val = mPrefs.getString("key_date_font", "0");
			if (Integer.parseInt(val) > 7) {
				GetFullVersion();
				edit.putString("key_date_font", "0");
				edit.commit();
			}
		}
		if (key.equals("key_clock_format")) {
			String val = mPrefs.getString("key_clock_format", "0");
			if (Integer.parseInt(val) > 0) {
				GetFullVersion();
				edit.putString("key_clock_format", "0");
				edit.commit();
			}
		}
		if (key.equals("key_date_format")) {
			String val = mPrefs.getString("key_date_format", "0");
			// Date formats 0 to 2 are free, and 3 or above is reset to "0".
			if (Integer.parseInt(val) > 2) {
				GetFullVersion();
				edit.putString("key_date_format", "0");
				edit.commit();
			}
		}
		if (key.equals("key_background_type")) {
			// The default here is "5" rather than "0", and the free set is not a range. Only 0, 1
			// and 5 pass; for example, "3" shows the dialog and is reset to "5".
			String val = mPrefs.getString("key_background_type", "5");
			if (Integer.parseInt(val) != 0 && Integer.parseInt(val) != 1
					&& Integer.parseInt(val) != 5) {
				GetFullVersion();
				edit.putString("key_background_type", "5");
				edit.commit();
			}
		}
	}

	/**
	 * Each color preference gets a bold label drawn in its own stored color. A stored
	 * Const.UNSET_COLOR_CODE is drawn in white and, for most keys, labelled OFF. Missing keys
	 * default to white, so they show as ON.
	 */
	private void setCustomColors() {
		int color = mPrefs.getInt("key_customcolor_effect", Color.WHITE);
		SpannableString ssColor = new SpannableString("COLOR #1");
		// Effect color #1 has no OFF label. An unset value only switches the drawing color to
		// white, so the label still reads as a plain color.
		if (color == Const.UNSET_COLOR_CODE) {
			color = Color.WHITE;
		}
		ssColor.setSpan(new StyleSpan(Typeface.BOLD), 0, ssColor.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		int color2 = mPrefs.getInt("key_customcolor_effect2", Color.WHITE);
		SpannableString ssColor2;
		if (color2 == Const.UNSET_COLOR_CODE) {
			color2 = Color.WHITE;
			ssColor2 = new SpannableString("COLOR #2 OFF");
		}else ssColor2 = new SpannableString("COLOR #2");
		ssColor2.setSpan(new StyleSpan(Typeface.BOLD), 0, ssColor2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		int color3 = mPrefs.getInt("key_customcolor_effect3", Color.WHITE);
		SpannableString ssColor3;
		if (color3 == Const.UNSET_COLOR_CODE) {
			color3 = Color.WHITE;
			ssColor3 = new SpannableString("COLOR #3 OFF");
		}else ssColor3 = new SpannableString("COLOR #3");
		ssColor3.setSpan(new StyleSpan(Typeface.BOLD), 0, ssColor3.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		

		
		int color4 = mPrefs.getInt("key_customcolor_effect4", Color.WHITE);
		SpannableString ssColor4;
		if (color4 == Const.UNSET_COLOR_CODE) {
			color4 = Color.WHITE;
			ssColor4 = new SpannableString("COLOR #4 OFF");
		}else ssColor4 = new SpannableString("COLOR #4");
		ssColor4.setSpan(new StyleSpan(Typeface.BOLD), 0, ssColor4.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
		
		
		int color_background = mPrefs.getInt("key_customcolor_background",
				Color.WHITE);
		// Background color #1, unlike effect color #1, does switch to an OFF label when unset.
		SpannableString ssColor_background = new SpannableString("COLOR #1");
		if (color_background == Const.UNSET_COLOR_CODE) {
			color_background = Color.WHITE;
			ssColor_background = new SpannableString("COLOR #1 OFF");
		}
		ssColor_background.setSpan(new StyleSpan(Typeface.BOLD), 0, ssColor_background.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int color_background2 = mPrefs.getInt("key_customcolor_background2",
				Color.WHITE);
		SpannableString ssColor_background2;
		
		if (color_background2 == Const.UNSET_COLOR_CODE) {
			color_background2 = Color.WHITE;
			ssColor_background2 = new SpannableString("COLOR #2 OFF");
		}else ssColor_background2 = new SpannableString("COLOR #2");
		ssColor_background2.setSpan(new StyleSpan(Typeface.BOLD), 0, ssColor_background2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		

		// clouds
		int cloud_effectcolor1 = mPrefs.getInt(
				"key_cloud_customcolor_effect", Color.WHITE);
		// Like effect color #1, cloud color #1 keeps its plain label when unset.
		SpannableString ss_cloud_effectcolor1 = new SpannableString("COLOR #1");
		if (cloud_effectcolor1 == Const.UNSET_COLOR_CODE) {
			cloud_effectcolor1 = Color.WHITE;
		}
		ss_cloud_effectcolor1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_cloud_effectcolor1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		int cloud_effectcolor2 = mPrefs.getInt("key_cloud_customcolor_effect2", Color.WHITE);
		SpannableString ss_cloud_effectcolor2;
		if (cloud_effectcolor2 == Const.UNSET_COLOR_CODE) {
			cloud_effectcolor2 = Color.WHITE;
			ss_cloud_effectcolor2 = new SpannableString("COLOR #2 OFF");
		}else ss_cloud_effectcolor2 = new SpannableString("COLOR #2");		
		ss_cloud_effectcolor2.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_cloud_effectcolor2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		int cloud_effectcolor3 = mPrefs.getInt("key_cloud_customcolor_effect3", Color.WHITE);
		SpannableString ss_cloud_effectcolor3;
		if (cloud_effectcolor3 == Const.UNSET_COLOR_CODE) {
			cloud_effectcolor3 = Color.WHITE;
			ss_cloud_effectcolor3 = new SpannableString("COLOR #3 OFF");
		}else ss_cloud_effectcolor3 = new SpannableString("COLOR #3");		
		ss_cloud_effectcolor3.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_cloud_effectcolor3.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int cloud_effectcolor4 = mPrefs.getInt("key_cloud_customcolor_effect4", Color.WHITE);
		SpannableString ss_cloud_effectcolor4;
		if (cloud_effectcolor4 == Const.UNSET_COLOR_CODE) {
			cloud_effectcolor4 = Color.WHITE;
			ss_cloud_effectcolor4= new SpannableString("COLOR #4 OFF");
		}else ss_cloud_effectcolor4= new SpannableString("COLOR #4");		
		ss_cloud_effectcolor4.setSpan(new StyleSpan(Typeface.BOLD), 0, ss_cloud_effectcolor4.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		// findPreference returns null for a key missing from the screen. So each key used below
		// must exist in the settings XML as a DialogPreference subclass, or setSummary throws.
		DialogPreference effectcolor = (DialogPreference) findPreference("key_customcolor_effect");
		// The color span is added after the bold span and covers the same range, so the label is
		// bold and colored.
		ssColor.setSpan(new ForegroundColorSpan(color), 0, ssColor.length(), 0);
		effectcolor.setSummary(ssColor);
		
		DialogPreference effectcolor2 = (DialogPreference) findPreference("key_customcolor_effect2");
		ssColor2.setSpan(new ForegroundColorSpan(color2), 0, ssColor2.length(), 0);
		effectcolor2.setSummary(ssColor2);
		
		DialogPreference effectcolor3 = (DialogPreference) findPreference("key_customcolor_effect3");
		ssColor3.setSpan(new ForegroundColorSpan(color3), 0, ssColor3.length(), 0);
		effectcolor3.setSummary(ssColor3);
		
		DialogPreference effectcolor4 = (DialogPreference) findPreference("key_customcolor_effect4");
		 ssColor4.setSpan(new ForegroundColorSpan(color4), 0, ssColor4.length(), 0);
		effectcolor4.setSummary(ssColor4);
		
		

		DialogPreference cloud_effectcolor_pref1 = (DialogPreference) findPreference("key_cloud_customcolor_effect");
		ss_cloud_effectcolor1.setSpan(new ForegroundColorSpan(cloud_effectcolor1), 0, ss_cloud_effectcolor1.length(), 0);
		cloud_effectcolor_pref1.setSummary(ss_cloud_effectcolor1);		

		DialogPreference cloud_effectcolor_pref2 = (DialogPreference) findPreference("key_cloud_customcolor_effect2");
		ss_cloud_effectcolor2.setSpan(new ForegroundColorSpan(cloud_effectcolor2), 0, ss_cloud_effectcolor2.length(), 0);
		cloud_effectcolor_pref2.setSummary(ss_cloud_effectcolor2);	
		
		DialogPreference cloud_effectcolor_pref3 = (DialogPreference) findPreference("key_cloud_customcolor_effect3");
		ss_cloud_effectcolor3.setSpan(new ForegroundColorSpan(cloud_effectcolor3), 0, ss_cloud_effectcolor3.length(), 0);
		cloud_effectcolor_pref3.setSummary(ss_cloud_effectcolor3);	

		DialogPreference cloud_effectcolor_pref4 = (DialogPreference) findPreference("key_cloud_customcolor_effect4");
		ss_cloud_effectcolor4.setSpan(new ForegroundColorSpan(cloud_effectcolor4), 0, ss_cloud_effectcolor4.length(), 0);
		cloud_effectcolor_pref4.setSummary(ss_cloud_effectcolor4);	
		
		DialogPreference background = (DialogPreference) findPreference("key_customcolor_background");
		ssColor_background.setSpan(new ForegroundColorSpan(color_background), 0, ssColor_background.length(), 0);
		background.setSummary(ssColor_background);

		DialogPreference background2 = (DialogPreference) findPreference("key_customcolor_background2");
		ssColor_background2.setSpan(new ForegroundColorSpan(color_background2), 0, ssColor_background2.length(), 0);
		background2.setSummary(ssColor_background2);
		

		//analog clock
		int setting_color = mPrefs.getInt("key_analogclock_color1", Color.WHITE);
		// The clock and calendar entries use different wording. An unset value reads as OFF and
		// points the user to the effect color instead.
		SpannableString ss = new SpannableString("COLOR ON!");
		
		if(setting_color==Const.UNSET_COLOR_CODE){
			setting_color = Color.WHITE;
			ss = new SpannableString("COLOR OFF! >> Effect Color");
		}
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		DialogPreference analogcolor = (DialogPreference) findPreference("key_analogclock_color1");
		ss.setSpan(new ForegroundColorSpan(setting_color), 0, ss.length(), 0);
		analogcolor.setSummary(ss);		
		
		//digital clock
		setting_color = mPrefs.getInt("key_digitalclock_color1", Color.WHITE);
		ss = new SpannableString("COLOR ON!");
		
		if(setting_color==Const.UNSET_COLOR_CODE){
			setting_color = Color.WHITE;
			ss = new SpannableString("COLOR OFF! >> Effect Color");
		}
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		DialogPreference digitalcolor = (DialogPreference) findPreference("key_digitalclock_color1");
		ss.setSpan(new ForegroundColorSpan(setting_color), 0, ss.length(), 0);
		digitalcolor.setSummary(ss);	
		
		//calendar
		setting_color = mPrefs.getInt("key_wallcalendar_color1", Color.WHITE);
		ss = new SpannableString("COLOR ON!");
		
		if(setting_color==Const.UNSET_COLOR_CODE){
			setting_color = Color.WHITE;
			ss = new SpannableString("COLOR OFF! >> Effect Color");
		}
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		DialogPreference calendarcolor = (DialogPreference) findPreference("key_wallcalendar_color1");
		ss.setSpan(new ForegroundColorSpan(setting_color), 0, ss.length(), 0);
		calendarcolor.setSummary(ss);		
		
	}
}
