/*
 * Opens the gallery plugin's activity when that package is installed, and copies the preference
 * values it returns into the app's shared preferences. If the plugin is absent, it offers a market
 * search for it instead. onCreate checks for the package and either launches the plugin or calls
 * confirmMarket. onActivityResult applies the returned list and then finishes after any result, so
 * this activity never shows a preference screen of its own.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

public class CustomTemplates extends PreferenceActivity {

	/**
	 * The plugin's package name. onCreate probes for it, the market search queries it, and the
	 * launched class is this name plus "." plus PLUGIN_CLASSNAME.
	 */
	private static final String PLUGIN_PACKAGE = "teldavel.android.plugin.weatherflowgallery";
	private static final String PLUGIN_CLASSNAME = "MainActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PackageManager pm = this.getPackageManager();

		try {
			// This call only checks that the package exists. NameNotFoundException means the
			// plugin is absent and sends control to confirmMarket instead of the launch.
			pm.getApplicationInfo(PLUGIN_PACKAGE, 0);

			Intent intent = new Intent();
			intent.setClassName(PLUGIN_PACKAGE, PLUGIN_PACKAGE + "." + PLUGIN_CLASSNAME);
			startActivityForResult(intent, 0);
		} catch (PackageManager.NameNotFoundException e) {
			confirmMarket();
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resIntent) {
		super.onActivityResult(requestCode, resultCode, resIntent);
		// A cancelled or failed plugin run leaves preferences untouched, but the log line and
		// finish below still run.
		if(resultCode == RESULT_OK) {
			SharedPreferences sharedPrefs = getSharedPreferences(Const.SHARED_PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			
			ArrayList<String> prefs = resIntent.getStringArrayListExtra("prefs");
			for (int i = 0; i < prefs.size(); i++) {
				// Each entry is "key,value,type". For example, "key_showclock,false,Boolean"
				// becomes putBoolean("key_showclock", false). An entry whose type matches none of
				// the five names is skipped.
				String[] value = prefs.get(i).split(",");
				if (value[2].equals("String")) {
					editor.putString(value[0], value[1]);
				} else if (value[2].equals("Int")) {
					editor.putInt(value[0], Integer.parseInt(value[1]));
				} else if (value[2].equals("Boolean")) {
					editor.putBoolean(value[0], Boolean.parseBoolean(value[1]));
				} else if (value[2].equals("Float")) {
					editor.putFloat(value[0], Float.parseFloat(value[1]));
				} else if (value[2].equals("Long")) {
					editor.putLong(value[0], Long.parseLong(value[1]));
				}
			}
			// commit writes every collected value in one step before the activity closes.
			editor.commit();			
		}
		Const.Log("CustomTempates", "onActivityResult:" + resultCode);	
		finish();
	}

	private void confirmMarket() {
	    
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        Resources res = getResources();
        String title = res.getString(R.string.title_get_custom_temaplate_from_market_dialog);
        String summary = res.getString(R.string.summary_get_custom_temaplate_from_market_dialog);
        
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(summary);    
        alertDialogBuilder.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              Uri uri = Uri
                      .parse("market://search?q=pname:" + PLUGIN_PACKAGE);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              startActivityForResult(intent, 0);                    
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", 
            new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {               
               finish();
           }
       });
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    
	}
}
