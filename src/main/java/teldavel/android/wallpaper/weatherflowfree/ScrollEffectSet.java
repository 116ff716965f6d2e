/*
 * Creates a fixed array of ScrollEffect clouds with random size, position, speed and direction,
 * and passes draw, slide, color, safemode and size changes on to each of them. The base size is
 * the longer screen side divided by 27, and a preference can rescale it later. On touch, a down
 * event grabs the first cloud that is hit, move events drag it, and an up event releases it.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

//
//	エフェクトクラス
//
public class ScrollEffectSet {
	private int mMax;
	private ScrollEffect[] mScrollEffects;
	/**
	 * drawEffects visits indexes up to this count, so it must not exceed mMax.
	 */
	private int mNumberOfEffects = 20;
	private int mEffectColorType = 500; // weather color
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private Display mDisplay;
	private WindowManager windowManager;
	private SharedPreferences mPrefs;
	private boolean mSafemode = false;
	private float mSize = 30;
	private float mMaxSize;
	private float mDefaultSize;
	private boolean mMovingCloud = false;
	/**
	 * -1 means no cloud is held.
	 */
	private int mMovingCloudNo = -1;

	public ScrollEffectSet(Context context, SharedPreferences pref, int max) {
		mMax = max;
		mScrollEffects = new ScrollEffect[mMax];
		mContext = context;
		windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mWidth = mDisplay.getWidth();
		mHeight = mDisplay.getHeight();
		mPrefs = pref;
		mSafemode = mPrefs.getBoolean("key_set_safemode",false);
		if (mWidth > mHeight) {
			mMaxSize = mWidth;
		} else {
			mMaxSize = mHeight;
		}
		// Example: on a 1920-pixel long side this gives about 71.1.
		mDefaultSize = mMaxSize/27;
		mSize = mDefaultSize;
		Const.Log("ScroolEffectSet", "big mSize = " + mDefaultSize);
		
		for(int i = 0; i < mMax; i++) {
			mScrollEffects[i] = new ScrollEffect(context);
			// The integer part falls in [0, mSize), so sizes range from 0.5 to just under 1.5
			// times mSize.
			float tempSize = (int)(Math.random()* mSize) + mSize/2;
			float posX = (float)Math.random() * mWidth * 2 ;
			// Starts a size below the top and spreads over the upper four sevenths of the height.
			float posY = tempSize + (float)Math.random() * mHeight / 7 * 4;
			float v = (float)Math.random() * 2;
			// ScrollEffect treats 0 as leftward and 1 as rightward.
			int direction = 1;
			if (Math.random() < 0.5) {
				direction = 0;
			}	
			mScrollEffects[i].setValues( posX, posY, tempSize, v, mEffectColorType, direction, mPrefs, mSafemode);        	
		}
	}


	public void drawEffects(Canvas canvas) {
		for(int i = 0; i < mNumberOfEffects; i++) {
			mScrollEffects[i].onDraw(canvas);
		}
	}


	public void setNumberOfEffects(int num) {
		mNumberOfEffects = num;
	}


	/**
	 * All mMax clouds shift, including any beyond the drawn count.
	 */
	public void onSlide(float deltaX){
		for(int i = 0; i < mMax; i++) {
			mScrollEffects[i].onSlideEvent(deltaX);
		}
	}

	public void setEffectColor(int type) {
		mEffectColorType = type;
		for(int i = 0; i < mMax; i++) {
			mScrollEffects[i].setColorType(mEffectColorType);
		}	

	}

	public void setWeatherColor(int color) {
		for(int i = 0; i < mMax; i++) {
			mScrollEffects[i].setWeatherColor(color);
		}
		Const.Log("setWeatherColor in ScrollEffectSet", "setWeatherColor in ScrollEffectSet");
	}

	public void setSafemode(boolean isSafemode) {
		mSafemode = isSafemode;
		for(int i = 0; i < mMax; i++) {
			mScrollEffects[i].setSafemode(mSafemode);
		}
	}
	
	/**
	 * The stored value is inverted, so a higher preference gives a smaller cloud. Example: a
	 * stored 20 becomes 80 and falls in the last branch, giving 71.1 + 96 - 50 = 117.1; a stored
	 * 50 leaves the default size. The two bands below 48 are clamped to at least 10.
	 */
	public void setSize(){

		float prefSize = 100 - mPrefs.getInt("key_set_clouds_size",50);

		if (prefSize >= 48 && prefSize <= 52){
			mSize = mDefaultSize + prefSize - 50;
		} else if (prefSize < 30) {
			mSize = mDefaultSize + (prefSize * 1.2f) - 50;
			if (mSize < 10){
				mSize =  10;
			}
		}  else if (prefSize < 48 && prefSize >= 30) {
			mSize = mDefaultSize + (prefSize * 1.1f) - 50;
			if (mSize < 10){
				mSize =  10;
			}
		}  else if (prefSize > 52 && prefSize < 70) {
			mSize = mDefaultSize + (prefSize * 1.1f) - 50;
		}  else {
			mSize = mDefaultSize + (prefSize * 1.2f) - 50;

		}
		Const.Log("ScroolEffectSet", "big mSize = " + mDefaultSize);
		for(int i = 0; i < mMax; i++) {
			// Each cloud rolls a fresh size between half and one and a half of the new mSize.
			float tempSize = (int)(Math.random()* mSize) + mSize/2;
			mScrollEffects[i].setSize(tempSize);
		}
	}

	// might move cloud. 
	public void touchMove(MotionEvent event) {
		// Clouds are scanned in index order and the first hit wins; while a cloud is held, a new
		// down event moves it instead of searching again.
		if (event.getAction() == MotionEvent.ACTION_UP){
			mMovingCloud = false;
			mMovingCloudNo = -1;
			Const.Log("ScrollEffectSet", "RELEASE CLOUD");
		} else if (event.getAction() == MotionEvent.ACTION_DOWN){			
			if (mMovingCloudNo <= -1) {
				for(int i = 0; i < mMax; i++) {
					mMovingCloud = mScrollEffects[i].touchMove(event.getX(), event.getY());
					if(mMovingCloud){
						mMovingCloudNo = i;
						break;
					}
				}
			} else {
				mScrollEffects[mMovingCloudNo].touchMove(event.getX(), event.getY());
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mMovingCloudNo > -1){
				mScrollEffects[mMovingCloudNo].touchMove(event.getX(), event.getY());
			}
		}  
	}
}
