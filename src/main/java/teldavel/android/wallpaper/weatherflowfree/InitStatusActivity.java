/*
 * Asks the user to confirm a reset of three symbol positions. OK sets Const.INIT_STATE and writes
 * centred default coordinates for the "i", "love" and "you" symbols to the shared preferences;
 * Cancel clears the flag. Either button finishes the activity.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

public class InitStatusActivity extends Activity {

	private Display mDisplay;
	private int mDisplayWidth, mDisplayHeight;
	private WindowManager mWindowManager;
	private float mSizeI, mSizeLove, mSizeYou;
	
	private SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	    mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
	    
	    mDisplay = mWindowManager.getDefaultDisplay();
	    mDisplayWidth = mDisplay.getWidth();
	    mDisplayHeight = mDisplay.getHeight();
		mPrefs = getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		// The sizes are read first because the default positions are offset by them. With nothing
		// stored, the defaults are integer fractions of the screen width: a width of 480 gives
		// 160, 96 and 120.
		mSizeI = mPrefs.getFloat("key_symbol_i_size", (mDisplayWidth / 3));
		mSizeLove = mPrefs.getFloat("key_symbol_love_size", (mDisplayWidth / 5));
		mSizeYou = mPrefs.getFloat("key_symbol_you_size", (mDisplayWidth / 4));

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Initial Position");
		dlg.setMessage("Initial Position");
		
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Const.INIT_STATE = true;
				initPosition();
				Toast.makeText(InitStatusActivity.this, "Initialize Position", Toast.LENGTH_LONG).show();
				InitStatusActivity.this.finish();
			}
		});
		
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Const.INIT_STATE = false;
				InitStatusActivity.this.finish();
			}
		});

		dlg.show();
		
	}
	
	
	private void initPosition() {

		SharedPreferences.Editor editor = mPrefs.edit();

		// Worked example for a 480x800 screen with sizes 160, 96 and 120: i at (240-80, 400) =
		// (160, 400), love at (240+48, 400) = (288, 400), and you at (240, 400+120) = (240, 520).
		// Values are truncated to int before being stored as floats.
		int xi = (int)((mDisplayWidth / 2) - (mSizeI / 2));
		int yi = mDisplayHeight / 2;
		int xlove = (int)((mDisplayWidth / 2) + (mSizeLove / 2));
		int ylove = mDisplayHeight / 2;
		int xyou = mDisplayWidth / 2;
		int yyou = (int)((mDisplayHeight / 2) + (mSizeYou));
		
		editor.putFloat("key_symbol_i_posx", xi);
		editor.putFloat("key_symbol_i_posy", yi);
		editor.putFloat("key_symbol_love_posx", xlove);
		editor.putFloat("key_symbol_love_posy", ylove);
		editor.putFloat("key_symbol_you_posx", xyou);
		editor.putFloat("key_symbol_you_posy", yyou);

		editor.commit();

	}
	
}
