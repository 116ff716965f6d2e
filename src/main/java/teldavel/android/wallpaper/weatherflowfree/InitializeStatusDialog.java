/*
 * A preference dialog that, when closed with the positive button, sets Const.INIT_STATE and writes
 * default positions and sizes to the shared preferences. It covers the three symbols, the option
 * message, an analog clock, a wall clock and a wall calendar. The screen size and stored symbol
 * sizes are read once, in the two-argument constructor. Every position is derived from the shorter
 * screen side, so the same values come out in either orientation.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

public class InitializeStatusDialog extends DialogPreference {

	private Context mContext;
	private WindowManager mWindowManager;
	private Display mDisplay;
	private int mDisplayWidth, mDisplayHeight, mDisplayMax, mDisplayMin;
	
	private SharedPreferences mPrefs;
	
	private float mSizeI, mSizeLove, mSizeYou, mSizeOp;
	
	/**
	 * Sets only the context; the screen measurements, sizes and preferences are loaded by the
	 * two-argument constructor.
	 */
	public InitializeStatusDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
	}

	public InitializeStatusDialog(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		mContext = context;
	    mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	    mDisplay = mWindowManager.getDefaultDisplay();
	    mDisplayWidth = mDisplay.getWidth();
	    mDisplayHeight = mDisplay.getHeight();
	    
	    // Sorts the sides so that mDisplayMin is the shorter one. A 480x800 portrait screen and an
	    // 800x480 landscape screen both give a min of 480.
	    if(mDisplayHeight > mDisplayWidth){
	    	mDisplayMax = mDisplayHeight;
	    	mDisplayMin = mDisplayWidth;
	    }else{
	    	mDisplayMin = mDisplayHeight;
	    	mDisplayMax = mDisplayWidth;
	    }
	    
		mPrefs = mContext.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);		

		// Sizes are read once here, so a size changed while the dialog is open is not reflected
		// when initPosition runs.
		mSizeI = mPrefs.getFloat("key_symbol_i_size", (mDisplayWidth / 3));
		mSizeLove = mPrefs.getFloat("key_symbol_love_size", (mDisplayWidth / 5));
		mSizeYou = mPrefs.getFloat("key_symbol_you_size", (mDisplayWidth / 4));
		mSizeOp = mPrefs.getFloat("key_symbol_option_msg_size", (mDisplayWidth / 5));

	}
	
	
	@Override
	protected void onDialogClosed (boolean positiveResult){

		// Only the positive button resets anything; closing any other way leaves the stored
		// positions and Const.INIT_STATE as they were.
		if(positiveResult){
			Const.INIT_STATE = true;
			initPosition();
		}
		
		super.onDialogClosed(positiveResult);

	}
	
	private void initPosition() {

		SharedPreferences.Editor editor = mPrefs.edit();

		// Worked example with a min of 480 and sizes 160, 96, 120 and 96: i at (160, 240), love at
		// (288, 240), you at (240, 360), and the option message at (240, 336).
		int xi = (int)((mDisplayMin / 2) - (mSizeI / 2));
		int yi = mDisplayMin / 2;
		int xlove = (int)((mDisplayMin / 2) + (mSizeLove / 2));
		int ylove = mDisplayMin / 2;
		int xyou = mDisplayMin / 2;
		int yyou = (int)((mDisplayMin / 2) + (mSizeYou));
		int xop = mDisplayMin / 2;
		int yop = (int)((mDisplayMin / 2) + (mSizeOp));
		// Integer division happens before the multiply: 480 / 5 = 96, times 2 gives a radius of
		// 192, and the clock is centred at (240, 240).
		float radiusClock = (mDisplayMin / 5) * 2;
		
		editor.putFloat("key_symbol_i_posx", xi);
		editor.putFloat("key_symbol_i_posy", yi);
		editor.putFloat("key_symbol_love_posx", xlove);
		editor.putFloat("key_symbol_love_posy", ylove);
		editor.putFloat("key_symbol_you_posx", xyou);
		editor.putFloat("key_symbol_you_posy", yyou);
		editor.putFloat("key_symbol_option_msg_posx", xop);
		editor.putFloat("key_symbol_option_msg_posy", yop);
		editor.putFloat("key_background_analogclock_radius", radiusClock);
		editor.putFloat("key_background_analogclock_posx", (mDisplayMin / 2.0f));
		editor.putFloat("key_background_analogclock_posy", (mDisplayMin / 2.0f));
		// For a min of 480, the wall clock gets size 80 at (160, 240) and the wall calendar about
		// 68.6 at (240, 320).
		editor.putFloat("key_background_wallclock_size", (mDisplayMin / 6.0f));
		editor.putFloat("key_background_wallclock_posx", (mDisplayMin / 3.0f));
		editor.putFloat("key_background_wallclock_posy", (mDisplayMin / 2.0f));
		editor.putFloat("key_background_wallcalendar_size", (mDisplayMin / 7.0f));
		editor.putFloat("key_background_wallcalendar_posx", (mDisplayMin / 2.0f));
		editor.putFloat("key_background_wallcalendar_posy", (mDisplayMin / 3.0f) * 2);

		editor.commit();
		/* DEBUG */Const.Log("PUSH","PUSH");
		
	}
	
}
