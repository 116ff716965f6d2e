/*
 * Runs the live wallpaper's drawing loop on its own thread, redrawing the background, touch and
 * weather effects, sun and moon, clouds and clocks roughly every 30 ms onto the surface. The
 * constructor builds every drawing helper from the shared preferences, and setSurfaceSize later
 * reloads those preferences and passes them to the helpers through the setters. Touch, sensor,
 * slide and weather-data callbacks update fields that both the loop and the helpers read.
 * pausePainting, resumePainting and stopPainting drive the loop through mWaiting and mRunning,
 * waking it with notify on this object.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Thread of livewallpaper
 */
public class LivePaint extends Thread {

    // Members
    private SurfaceHolder mSurfaceHolder;
    private Context mContext;
    public boolean mRunning;
    public boolean mWaiting;
    /**
     * Scale factor for effect sizes, relative to a 480-pixel-wide display; never below 1.0.
     */
    private float mDisplayRate = 1.0f;
    private SharedPreferences mPrefs;
    /**
     * Time of the most recent frame; auto effects, the moon age and the hour-based cloud colour
     * read it between frames.
     */
    private Calendar mCal;
    private int mWidth;
    private int mHeight;
    private WindowManager windowManager;
    private Display mDisplay;
    private boolean mShowClock = true;
    private boolean mShowDate = true;
    private boolean mShowAnalogClock = false;
    private boolean mShowSunMoon = true;
    private boolean mShowAutoEffect = true;

    private int mEffectStyle = 0;
    private int mEffectDirection = 0;
    private int mEffectSize = 20;
    private int mEffectType = 0;
    private int mEffectUnit = 1;
    private String mEffectText = "LOVE";
    private boolean mMoveClouds = false;

    /**
     * Weather types parsed from the weather data; when empty, the single mEffectType chosen in
     * preferences is used instead.
     */
    private ArrayList<Integer> mEffectTypes = new ArrayList<Integer>();

    /**
     * Set when the tilt read back during a slide is out of range; touches then fall back to a
     * fixed orientation until onInclination clears it.
     */
    private boolean mSensorError = false;


    // Sub classes
    private TouchEffectSet mTouchEffectSet;
	private WallClock mWallClock;
    private AnalogClock mAnalogClock;
	private WallCalendar mWallCalendar;
	private Background mBackground;
	private ScrollEffectSet mScrollEffectSet;
	private SunAndMoon mSunAndMoon;


	/**
	 * Zero resets the clocks and calendar to default placement; any other value lets them resize
	 * with the surface.
	 */
	private int mClockChangeMethodType = 0;

	private boolean mTouchEffectON = true;

    private boolean mSetEffectWithScreenOrientation = false;
    /**
     * Last wallpaper x offset, starting at 1.0; slide handling compares each new offset against
     * it.
     */
    private float mLastXOffset = 1.0F;
	private boolean mIsPreview = false;
	private boolean mDrawOK = true;

    public LivePaint(SurfaceHolder surfaceHolder, Context context, SharedPreferences prefs) {
    	super();
    // Initialize members
	    mSurfaceHolder = surfaceHolder;
	    mContext = context;
	    mPrefs = prefs;
	    mCal = Calendar.getInstance();
	    windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	    mDisplay = windowManager.getDefaultDisplay();
	    mWidth = mDisplay.getWidth();
	    mHeight = mDisplay.getHeight();
        // The division is between ints, so a 1080-pixel width gives 2, stored as 2.0, and widths
        // under 480 give 0, which the next line raises to 1.0.
        mDisplayRate = mWidth / 480;
        if(mDisplayRate < 1.0f) mDisplayRate = 1.0f;
        // The default size of 20 becomes 40 at a display rate of 2.0.
        mEffectSize = (int) (mEffectSize * mDisplayRate);
	    // Integer.parseInt throws NumberFormatException if the stored value is not a number.
	    mEffectType = Integer.parseInt(mPrefs.getString("key_effecttypelist", "0"));

	    mShowClock = mPrefs.getBoolean("key_showclock", true);
	    mShowDate = mPrefs.getBoolean("key_showdate", true);
	    mShowAnalogClock = mPrefs.getBoolean("key_showanalogclock", false);

	// Create sub classes
	    mTouchEffectSet = new TouchEffectSet(100,1,mWidth,mHeight,mEffectStyle, mEffectDirection, mEffectSize, mEffectType, mEffectTypes, mPrefs, mContext);

	    mWallClock = new WallClock(mContext, mPrefs);
	    mAnalogClock = new AnalogClock(mContext, mPrefs);
	    mWallCalendar = new WallCalendar(mContext, mPrefs);
	    mBackground = new Background(mContext, mPrefs);
	    mScrollEffectSet = new ScrollEffectSet(mContext, mPrefs, 50);
	    mSunAndMoon = new SunAndMoon(mContext,mPrefs);

	    // Clock, analog bars and calendar all start in the colour of the current effect style.
	    mWallClock.setClockColor(mEffectStyle);
	    mAnalogClock.setBarsColor(mEffectStyle);
	    mWallCalendar.setCalendarColor(mEffectStyle);
    }


    /*
     * Drawing and moving......
     */
    private void doDraw(Canvas c) {
    	try{
    		// Refreshed each frame, so every helper draws against the same instant.
    		mCal = Calendar.getInstance();
    		// Drawing order sets the layering: background first, then effects and sun or moon,
    		// then clouds, then the clocks on top.
    		mBackground.drawBackground(c,mCal);
			mTouchEffectSet.drawEffects(c);
			if(mShowSunMoon) mSunAndMoon.onDraw(c,mCal);
			mScrollEffectSet.drawEffects(c);
			if(mShowClock) mWallClock.onDraw(c,mCal);
			if(mShowDate) mWallCalendar.onDraw(c,mCal);
			if(mShowAnalogClock) mAnalogClock.onDraw(c,mCal);
    	}catch(Exception ex){
    	}
    }

    /*
     * Main loop of thread
     */
    public void run() {
		Canvas c = null;
		mRunning = true;
		while (mRunning) {
			try {
				// Frames are drawn only while the surface exists and is valid; otherwise the loop
				// just checks the pause flag and spins again.
				Surface surface = mSurfaceHolder.getSurface();
				if(surface != null && surface.isValid()){
			    	c = mSurfaceHolder.lockCanvas();
					synchronized (mSurfaceHolder) {
						try{
							// Waiting up to 30 ms paces the loop; wait also releases the holder's
							// lock, so saveThumbnail can take it between frames.
							mSurfaceHolder.wait(30);
						}catch(InterruptedException e){
							e.printStackTrace();
						}finally{
                        	if(mShowAutoEffect){
                            	// Rain is tested before snow, and snow before everything else, so
                            	// mixed weather uses the rain timing; with no weather data the
                            	// preference type decides.
                            	if(mEffectTypes.indexOf(Const.EFFECT_TYPE_RAIN) >= 0
                            		|| (mEffectTypes.isEmpty() && mEffectType == Const.EFFECT_TYPE_RAIN)){
		                    		// mCal was refreshed by the previous frame's draw, so the
		                    		// seconds test holds for that whole second, and each frame
		                    		// within it adds an effect.
		                    		if(mCal.get(Calendar.SECOND)%Const.AUTO_EFFECT_TIME_RAIN == 0){
		                    			setSensorDefault();
		                    			// Rain starts in the upper half of the screen; the other
		                    			// cases pick any point.
		                    			mTouchEffectSet.setAutoEffect((float)Math.random() * mWidth, (float)Math.random() * mHeight / 2.0F);
		                    		}
				                }else if(mEffectTypes.indexOf(Const.EFFECT_TYPE_SNOW) >= 0
				                   	|| (mEffectTypes.isEmpty() && mEffectType == Const.EFFECT_TYPE_SNOW)){
				                   	if(mCal.get(Calendar.SECOND)%Const.AUTO_EFFECT_TIME_SNOW == 0){
				                   		setSensorDefault();
				                    	mTouchEffectSet.setAutoEffect((float)Math.random() * mWidth, (float)Math.random() * mHeight);
				                  	}
				                }else{
				                    if(mCal.get(Calendar.SECOND)%Const.AUTO_EFFECT_TIME == 0){
				                		setSensorDefault();
				                        mTouchEffectSet.setAutoEffect((float)Math.random() * mWidth, (float)Math.random() * mHeight);
				                    }
				                }
	    	                }
	        	        	if(mIsPreview && !mDrawOK) {
	        	        		if(mIsPreview) doDraw(c);
	        	        	}else doDraw(c);
						}
					}
				}
			} finally {
				if (c != null) {
					try{
						// The canvas is posted even when drawing threw, so the surface is never
						// left locked.
						mSurfaceHolder.unlockCanvasAndPost(c);
					}catch(Exception e){
					}
					c = null;
				}
			}
			synchronized(this) {
                // While paused the thread sleeps here; a notify wakes it for one more frame before
                // it checks the flag again.
                if (mWaiting)
                    try {
                        wait();
                    } catch (Exception ignore) {ignore.printStackTrace();}
            }
		}
    }

    /*
     * Pause Drawing/Usage
     */
    public void pausePainting() {
        // The flag is set before notify so the loop sees it on its next check.
        this.mWaiting = true;
        synchronized (this) {
            this.notify();
        }
    }

    /*
     * Resume Drawing/Usage
     */
    public void resumePainting() {
        this.mWaiting = false;
        synchronized (this) {
            this.notify();
        }
        // Colours are recomputed on resume because the hour may have changed while paused.
        setScrollEffectWeatherColor();
    }

    /*
     * Exit thread
     */
    public void stopPainting() {
        this.mRunning = false;
        synchronized (this) {
            // Waking a paused thread lets it leave the loop now that mRunning is false.
            this.notify();
        }
    }

    /*
     * This wrapper for SunAndMoon
     */
    public void visible(){
    	// Uses the time of the last drawn frame, or the construction time if nothing has been
    	// drawn yet.
    	mSunAndMoon.setMoonAge(mCal.getTimeInMillis());
    }

    /*
     * Touch event
     */
    public void doTouchEvent(MotionEvent event) {
        synchronized (this) {
        	// Every current effect setting is pushed to the touch set before setEffects, so a
        	// touch always uses the latest preferences.
        	if((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && mTouchEffectON){
        		// Set touched position
        		mTouchEffectSet.setEffectStyle(mEffectStyle);
        		mTouchEffectSet.setEffectDirection(mEffectDirection);
        		mTouchEffectSet.setEffectSize(mEffectSize);
        		mTouchEffectSet.setEffectUnit(mEffectUnit);
        		mTouchEffectSet.setEffectText(mEffectText);
        		mTouchEffectSet.setEffectType(mEffectType);
                mTouchEffectSet.setEffectTypes(mEffectTypes);
        		mTouchEffectSet.setEffects(event.getX(), event.getY());
        		if(mSensorError || !mSetEffectWithScreenOrientation){
	        		// Default orientation
    	    		if(mWidth < mHeight) mTouchEffectSet.setSensorOrientation(0.0f, 9.0f);
        			else mTouchEffectSet.setSensorOrientation(9.0f, 0.0f);
                }
        	}

			// Cloud dragging also needs ACTION_UP so ScrollEffectSet can finish the move.
			if(mMoveClouds && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)){
				mScrollEffectSet.touchMove(event);
			}
       	// Clock colours follow the effect style on each new touch, or on every event when touch
       	// effects are off.
       	if(event.getAction() == MotionEvent.ACTION_DOWN){
				mWallClock.setClockColor(mEffectStyle);
				mAnalogClock.setBarsColor(mEffectStyle);
				mWallCalendar.setCalendarColor(mEffectStyle);
			}
			if(!mTouchEffectON){
				mWallClock.setClockColor(mEffectStyle);
				mAnalogClock.setBarsColor(mEffectStyle);
				mWallCalendar.setCalendarColor(mEffectStyle);
			}
			// All three widgets see every event so each can handle its own multi-touch resizing or
			// moving.
			mWallClock.onMultiTouch(event);
			mAnalogClock.onMultiTouch(event);
			mWallCalendar.onMultiTouch(event);

        }
    }

    /*
     *  This methods is for use with the orientation sensor
     */
    public void onInclination(float azimuth, float pitch){
    	// A live sensor reading clears any earlier error flag.
    	mSensorError = false;
    	mTouchEffectSet.setSensorOrientation(azimuth,pitch);
    }

    /*
     *  This methods is called when the wallpaper is slid
     */
    public void onSlideEvent(float xOffset, float yOffset, float xOffsetStep,
            float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    	float azimuth = mTouchEffectSet.getAzimuth();
    	float pitch = mTouchEffectSet.getPitch();
    	// Tilt outside -20 to 20, or NaN or infinite, marks the sensor as unreliable for the next
    	// touches.
    	if(Float.isNaN(azimuth) || Float.isInfinite(azimuth) || (azimuth > 20 || azimuth < -20)){
    		mSensorError = true;
    	}

    	// The tilt is nudged by the ratio of old and new offsets. For example, going from 0.25 to
    	// 0.5 in portrait with direction DOWN adds 2.0 to the azimuth. Landscape applies the same
    	// nudge to the pitch instead. An offset of 0, the first home page, gives no ratio and no
    	// nudge.
    	if(xOffset == 0 || mLastXOffset == 0){
    	}else if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    		if(mEffectDirection == Const.EFFECT_DIRECTION_DOWN){
    			if(mLastXOffset < xOffset){
    				mTouchEffectSet.setSensorOrientation(((xOffset/mLastXOffset) * 1.0F) + azimuth,pitch);
    			}else{
    				mTouchEffectSet.setSensorOrientation(((azimuth - ((mLastXOffset/xOffset) * 1.0F))),pitch);
    			}
    		}else if(mEffectDirection == Const.EFFECT_DIRECTION_UP){
    			if(mLastXOffset < xOffset){
    				mTouchEffectSet.setSensorOrientation(((azimuth - ((mLastXOffset/xOffset) * 1.0F))),pitch);
    			}else{
    				mTouchEffectSet.setSensorOrientation(((mLastXOffset/xOffset) * 1.0F) + azimuth,pitch);
    			}
    		}
    	}else{
    		if(mEffectDirection == Const.EFFECT_DIRECTION_DOWN){
    			if(mLastXOffset < xOffset){
    				mTouchEffectSet.setSensorOrientation(azimuth, pitch - ((xOffset/mLastXOffset) * 1.0F));
    			}else{
    				mTouchEffectSet.setSensorOrientation(azimuth, ((xOffset/mLastXOffset) * 1.0F) + pitch);
    			}
    		}else if(mEffectDirection == Const.EFFECT_DIRECTION_UP){
    			if(mLastXOffset < xOffset){
    				mTouchEffectSet.setSensorOrientation(azimuth, ((mLastXOffset/xOffset) * 1.0F) + pitch);
    			}else{
    				mTouchEffectSet.setSensorOrientation(azimuth, pitch - ((mLastXOffset/xOffset) * 1.0F));
    			}
    		}
    	}
    	// Clouds drift 3 pixels left when the offset grows and right otherwise, equal offsets
    	// included.
    	if(mLastXOffset < xOffset){
    		mScrollEffectSet.onSlide(-3.0F);
    	}else{
    		mScrollEffectSet.onSlide(3.0F);
    	}
    	mBackground.onSlide(xPixelOffset);
    	// Stored last so the next slide compares against this page.
    	mLastXOffset = xOffset;
   }

    /*
     * Size of surface had changed
     */
    public void setSurfaceSize(int width, int height) {
    	// Runs under this object's lock, the same one the pause wait uses, so the notify at the
    	// end can wake a paused loop for a redraw.
    	synchronized (this) {
	    	mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	mShowClock = mPrefs.getBoolean("key_showclock", true);
	    	mShowDate = mPrefs.getBoolean("key_showdate", true);
	    	mShowAnalogClock = mPrefs.getBoolean("key_showanalogclock", false);
	    	String strFontType = mPrefs.getString("key_digitalclock_font", "0");
	    	String strDateFontType = mPrefs.getString("key_date_font", "0");

	    	// Effect's preferences
			String strSelectColor = mPrefs.getString("key_colorlist", "0");
			String strEffectDirection = mPrefs.getString("key_directionlist", "0");
			String strEffectSize = mPrefs.getString("key_circlesizelist", "20");
			String strEffectType = mPrefs.getString("key_effecttypelist","0");
			String strEffectUnit = mPrefs.getString("key_numberofdotslist", "1");

            setShowClock(mShowClock);
	    	setShowDate(mShowDate);
            setShowAnalogClock(mShowAnalogClock);
	    	// Any non-numeric stored preference makes parseInt throw NumberFormatException out of
	    	// this method, leaving the remaining settings unapplied.
	    	setClockFont(Integer.parseInt(strFontType));
	    	setDateFont(Integer.parseInt(strDateFontType));
	    	setEffectStyle(Integer.parseInt(strSelectColor));
	    	setEffectDirection(Integer.parseInt(strEffectDirection));
	    	// setEffectSize scales the stored size again, so a stored 20 with a display rate of
	    	// 2.0 becomes 40.
	    	setEffectSize(Integer.parseInt(strEffectSize));
	    	// setEffectType turns sunny into sunny night when SunAndMoon reports night.
	    	setEffectType(Integer.parseInt(strEffectType));
	    	setEffectUnit(Integer.parseInt(strEffectUnit));

	    	mWidth = mDisplay.getWidth();
	    	mHeight = mDisplay.getHeight();
	    	// The empty string is passed where setBgColor passes an explicit colour.
	    	mBackground.setBackgroundPreferences(mPrefs, "");

	    	if(mClockChangeMethodType != 0){
	    		// Resizing with the surface also needs the symbol-change preference, which
	    		// defaults to on.
	    		if(mPrefs.getBoolean("key_set_symbol_change_on", true)){
		        	mWallClock.surfaceChanged(width, height);
		        	mAnalogClock.surfaceChanged(width, height);
		        	mWallCalendar.surfaceChanged(width, height);
	    		}
	    	}else{
	    		mWallClock.setDefault();
	    		mAnalogClock.setDefault();
	    		mWallCalendar.setDefault();
	    	}
	    	mSunAndMoon.surfaceChanged();
	    	mBackground.surfaceChanged();
	    	this.notify();
    	}
    }

    /*
     * Set default orientation
     */
    public void setSensorDefault(){
		// Default orientation
		if(mWidth < mHeight) mTouchEffectSet.setSensorOrientation(0.0f, 6.0f);
		else mTouchEffectSet.setSensorOrientation(6.0f, 0.0f);
    }

    public void setShowClock(boolean showClock) {
    	mShowClock = showClock;
    }

    public void setShowDate(boolean showDate) {
    	mShowDate = showDate;
    }

    public void setShowSunMoon(boolean showSunMoon) {
    	mShowSunMoon = showSunMoon;
    }


    public void setClockFont(int fontType) {
        mWallClock.setFontForClock(fontType);
    }

    public void setDateFont(int fontType) {
    	mWallCalendar.setFontForCalendar(fontType);
    }

    public void setClockFormat(int formatType) {
    	mWallClock.setClockFormat(formatType);
    }

    public void setAnalogClockFormat(int formatType) {
        mAnalogClock.setClockFormat(formatType);
    }

    public void setDateFormat(int formatType) {
    	mWallCalendar.setDateFormat(formatType);
    }

    public void setShowAnalogClock(boolean showAnalogClock) {
        mShowAnalogClock = showAnalogClock;
    }

    public void setShowAutoEffect(boolean showAutoEffect){
    	mShowAutoEffect = showAutoEffect;
    }

    public void setEffectStyle(int effectStyle){
    	mEffectStyle = effectStyle;
    	mTouchEffectSet.setEffectStyle(mEffectStyle);
    }

    public void setEffectDirection(int effectDirection){
    	mEffectDirection = effectDirection;
    	mTouchEffectSet.setEffectDirection(mEffectDirection);
    }

    public void setEffectSize(int effectSize){
    	mEffectSize = effectSize;
        // The given size is scaled by the display rate on every call; mEffectSize always holds the
        // scaled value.
        mEffectSize = (int) (mEffectSize * mDisplayRate);
    	mTouchEffectSet.setEffectSize(mEffectSize);
    }

    public void setEffectType(int effectType){
    	mEffectType = effectType;
        // Sunny becomes sunny night after dark, so the touch effect matches the sky.
        if(mSunAndMoon.isNight() && mEffectType == Const.EFFECT_TYPE_SUNNY) mEffectType = Const.EFFECT_TYPE_SUNNY_NIGHT;
    	mTouchEffectSet.setEffectType(mEffectType);
    }

    public void setEffectUnit(int effectUnit){
    	mEffectUnit = effectUnit;
    	mTouchEffectSet.setEffectUnit(mEffectUnit);
    }

    public void setEffectText(String effectText){
    	mEffectText = effectText;
    	mTouchEffectSet.setEffectText(mEffectText);
    }

    public void setBgColor(String bgColor){
    	// The colour string goes to Background together with the preferences.
    	mBackground.setBackgroundPreferences(mPrefs, bgColor);
    }

    public void setClockPositionSizeChangeMethod(int methodType){
    	mClockChangeMethodType = methodType;
    	// Choosing method 0 resets the clocks and calendar to default placement at once, not just
    	// on the next surface change.
    	if(mClockChangeMethodType == 0){
    		mWallClock.setDefault();
    		mAnalogClock.setDefault();
    		mWallCalendar.setDefault();
    	}
    }

    public void setColorTypeSun(int colorType){
    	mSunAndMoon.setColorTypeSun(colorType);
    }

    public void setColorTypeMoon(int colorType){
    	mSunAndMoon.setColorTypeMoon(colorType);
    }

    public void setInitParams(SharedPreferences prefs){
        mWallClock.setInitParams();
        mWallCalendar.setInitParams();
        mAnalogClock.setInitParams();
    	Const.Log("initStatus", "initStatus");
    }

    public void setTouchEffectON(boolean touchEffectOn){
    	mTouchEffectON = touchEffectOn;
    }

    public void setPrefParams(SharedPreferences prefs){
        mWallClock.setPrefParams();
        mWallCalendar.setPrefParams();
        mAnalogClock.setPrefParams();
    }

    public void setShadowing(){
    	mWallClock.setShadowing();
    	mWallCalendar.setShadowing();
    	mAnalogClock.setShadowing();
    }

    public void setEffectOrientation(boolean setEffectOrientation){
    	mSetEffectWithScreenOrientation = setEffectOrientation;
    }

    public void saveThumbnail(String imgName, int width, int height){
		try{
			// The bitmap from the previous call is recycled before a new one replaces it.
			if(mBitmap != null) mBitmap.recycle();
			// The frame is rendered at full display size and scaled down afterwards.
			mBitmap = Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.RGB_565);
			mBitmapCanvas = new Canvas(mBitmap);
			// Under the lock that run holds while it draws, so the two draws never overlap.
			synchronized (mSurfaceHolder) {
				doDraw(mBitmapCanvas);
			}
        	Matrix matrix = new Matrix();
        	int btWidth = mBitmap.getWidth();
        	int btHeight = mBitmap.getHeight();
	    	// Separate scales let the thumbnail's aspect differ: 1080 by 1920 into 270 by 480
	    	// gives 0.25 on both axes.
	    	float scaleWidth = ((float) width / btWidth);
    		float scaleHeight = ((float) height / btHeight);
        	matrix.postScale(scaleWidth, scaleHeight);
        	Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, btWidth, btHeight, matrix, true);
	    	Const.Log("LivePaint", "fileDir:" + mContext.getFilesDir());
	    	String files[] = mContext.fileList();
	    	for(String s:files){
	    		Const.Log("LivePaint","file:" + s);
	    	}
			// The scaled image goes into a WeatherFlow folder on external storage; any failure is
			// caught and logged below.
			Const.addImageAsApplication(mContext.getContentResolver(),
				Environment.getExternalStorageDirectory()+"/WeatherFlow", resizeBitmap, imgName, true);
			mBitmapCanvas = null;
			System.gc();
		}catch (Exception ex){
			Const.Log("LivePaint", "save image error"+ ex.toString());
		}
    }

    public void setWeatherDataAcquired(boolean acquired){
    	mTouchEffectSet.setWeatherDataAcquired(acquired);
        // Losing weather data clears the types, so drawing falls back to the single type chosen in
        // preferences.
        if(!acquired) {
            mEffectTypes.clear();
        }
    }

    public void setWeatherDataCSV(String weatherDataCSV){
    	Const.Log("LivePaint","weatherDataCSV  =" + weatherDataCSV);
        // Cleared first, so null or empty input leaves no weather types.
        mEffectTypes.clear();
        if(weatherDataCSV != null && !weatherDataCSV.isEmpty()){
            // For example "1,3" gives the list [1, 3]; a non-numeric item makes parseInt throw,
            // leaving the list holding only the items before it.
            String [] datas = weatherDataCSV.split(",");
            for(String str: datas){
                mEffectTypes.add(Integer.parseInt(str));
            }
            // indexOf finds only the first sunny entry, so only that one becomes sunny night.
            int idxSunny = mEffectTypes.indexOf(Const.EFFECT_TYPE_SUNNY);
            if(idxSunny > -1 && mSunAndMoon.isNight()){
                mEffectTypes.set(idxSunny, Const.EFFECT_TYPE_SUNNY_NIGHT);
            }
        }
        setScrollEffectWeatherColor();
    }

    public void setScrollEffectColorType(int colorType){
    	mScrollEffectSet.setEffectColor(colorType);
    }

    public void setScrollEffectWeatherColor(){
    	// The hour comes from mCal, the time of the last drawn frame.
    	int hour = mCal.get(Calendar.HOUR_OF_DAY);
        // Cloud colour by time of day: white 6 to 16, orange 16 to 18, off-white 18 to 24, light
        // grey 0 to 6.
        if(hour >= 6 && hour < 16) {
            mScrollEffectSet.setWeatherColor(Color.WHITE);
        }else if(hour >= 16 && hour < 18) {
            mScrollEffectSet.setWeatherColor(Color.rgb(237, 109, 53));
        }else if(hour >= 18 && hour < 24) {
            mScrollEffectSet.setWeatherColor(Color.rgb( 255, 255, 245));
            Const.Log("setScrollEffectWeatherColor","setScrollEffectWeatherColor0:" + hour);
        }else if(hour >= 0 && hour < 6) {
            mScrollEffectSet.setWeatherColor(Color.rgb(239, 239, 239));
        }
        // Weather then overrides the count and, except for sunny with cloud, the colour; cloud
        // wins over rain, and rain over thunder.
        if(mEffectTypes.indexOf(Const.EFFECT_TYPE_SUNNY) > -1 && mEffectTypes.indexOf(Const.EFFECT_TYPE_CLOUD) > -1){
            mScrollEffectSet.setNumberOfEffects(25);
        }else if(mEffectTypes.indexOf(Const.EFFECT_TYPE_CLOUD) > -1){
            mScrollEffectSet.setNumberOfEffects(Const.NUMBER_OF_CLOUD_CLOUDY);
            mScrollEffectSet.setWeatherColor(Color.rgb(212, 220, 211));
        }else if(mEffectTypes.indexOf(Const.EFFECT_TYPE_RAIN) > -1){
            mScrollEffectSet.setNumberOfEffects(Const.NUMBER_OF_CLOUD_RAINY);
            mScrollEffectSet.setWeatherColor(Color.rgb(141, 160, 182));
        }else if(mEffectTypes.indexOf(Const.EFFECT_TYPE_THUNDER) > -1){
            mScrollEffectSet.setNumberOfEffects(50);
            mScrollEffectSet.setWeatherColor(Color.rgb(125, 123, 131));
        }
    }

    /**
     * Unlike the overload taking SharedPreferences, this also reapplies the effect-style colours.
     */
    public void setPrefParams(){
		mWallClock.setPrefParams();
		mWallCalendar.setPrefParams();
		mAnalogClock.setPrefParams();
		mWallClock.setClockColor(mEffectStyle);
		mAnalogClock.setBarsColor(mEffectStyle);
		mWallCalendar.setCalendarColor(mEffectStyle);
	}

    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;

    /**
     * Each widget updates its own selection first; the rest then leaves at most one visible widget
     * selected, with priority calendar, then digital clock, then analog clock.
     */
    public boolean onDoubleTapping(MotionEvent event){
    	boolean rc = true;
    	mWallClock.onDoubleTapping(event);
        mWallCalendar.onDoubleTapping(event);
        mAnalogClock.onDoubleTapping(event);
        if(mWallCalendar.mSelected && mShowDate) {
            mWallClock.mSelected = false;
            mAnalogClock.mSelected = false;
        }else if(mWallClock.mSelected && mShowClock){
            mAnalogClock.mSelected = false;
        }else if(!mAnalogClock.mSelected || !mShowAnalogClock){
            // False when no shown widget is selected after the tap.
            rc = false;
        }
        return rc;
    }

    public void setMoveClouds(boolean moveClouds){
    	mMoveClouds = moveClouds;
    }

    public void setSunMoonSize(){
    	mSunAndMoon.setSize();
    }
    public void setCloudsSize(){
    	mScrollEffectSet.setSize();
    }

    public void setSunType(int type){
    	mSunAndMoon.setSunType(type);
    }

	/**
	 * run reads both flags on every frame.
	 */
	public void setPreviewState(boolean isPreview, boolean drawOK) {
		mIsPreview = isPreview;
		mDrawOK = drawOK;
	}
}
