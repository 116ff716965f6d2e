/*
 * Live wallpaper service whose engine drives a LivePaint drawing thread from surface, visibility,
 * touch, offset and sensor callbacks, and mirrors shared preferences into it. The engine
 * constructor registers the preference listener and sensors. It also starts a background thread
 * that requests weather for mAreaName every mWeatherUpdateInterval ms. onSurfaceCreated creates
 * and starts LivePaint once. onSurfaceChanged then runs a full preference pass (key null) before
 * setting the surface size, and onSurfaceDestroyed stops the drawing thread and joins it.
 * onDestroy ends the weather loop and unregisters the preference and sensor listeners.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.List;

public class FlareLiveWallPaper extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		Const.Log("** onCreateEngine **", "onCreateEngine LW");
		return new WallpaperEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The engine itself serves as the preference listener, the sensor listener and both gesture
	 * listeners, so all input reaches LivePaint through these callbacks.
	 */
	public class WallpaperEngine extends Engine implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {
		
		/**
		 * Sensors are registered in the constructor and again whenever the wallpaper becomes
		 * visible; hiding unregisters every sensor for this listener.
		 */
		private SensorManager mSensorManager;
		private Sensor mOrientationSensor;
		private Sensor mAccelerometerSensor;
		private Thread mWeatherThread;
		/**
		 * The weather loop runs while this is true; onDestroy clears it.
		 */
		private boolean mWeatherON = true;
		/**
		 * Holds the area name, trimmed and with newlines removed. While it is empty, the weather
		 * thread skips its fetch and a double tap shows a toast instead.
		 */
		private String mAreaName = "";
		/**
		 * 43200000 ms is 12 hours. The constructor replaces it with key_weather_update_interval
		 * (default 3600000 ms, 1 hour) before the weather thread first sleeps, and so does each
		 * full preference pass.
		 */
		private int mWeatherUpdateInterval = 43200000;
		private GestureDetector mGesture = null;
		private boolean mGetWeatherByDoubleTapping = false;
		private boolean mVisible = true;
		/**
		 * When false, double taps never reach LivePaint.onDoubleTapping, which also blocks the
		 * double-tap weather fetch in onDoubleTap.
		 */
		private boolean mTappingChangeClocks = true;
	
		/**
		 * Captured in onCreate and checked in onDestroy to decide whether to report preview state
		 * on teardown.
		 */
		private boolean mIsPreview = false;
		private boolean mDrawOK = false;
		/**
		 * Gates accelerometer readings into LivePaint.onInclination; set from
		 * key_effect_orientation_on.
		 */
		private boolean mSetEffectWithScreenOrientation = false;
		/**
		 * Null until the first onSurfaceCreated; later surfaces reuse the same instance.
		 */
		LivePaint mLivePaint;
		/**
		 * Field initializers run after super() and before the constructor body, so mPrefs is ready
		 * when the constructor registers the listener.
		 */
		private Context mContext = FlareLiveWallPaper.this.getApplicationContext();
		private SharedPreferences mPrefs = FlareLiveWallPaper.this.getSharedPreferences(Const.SHARED_PREFS_NAME, MODE_PRIVATE);

		public WallpaperEngine() {


			super();
			// Registered before LivePaint exists. A change arriving before the first surface
			// throws inside the try of onSharedPreferenceChanged, is logged, and the rest of that
			// pass is skipped.
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			mTappingChangeClocks = mPrefs.getBoolean("key_set_touchchange_on",true);
			
			mSensorManager = (SensorManager)FlareLiveWallPaper.this.getSystemService(Context.SENSOR_SERVICE);
			// Uses the first sensor of the type if any; a device without one gets no registration
			// and no error.
			List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (sensorList.size() > 0) {
				mOrientationSensor = sensorList.get(0);
				mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_UI);
			}

			sensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensorList.size() > 0) {
				mAccelerometerSensor = sensorList.get(0);
				mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
			}
			
			// The detector receives the engine as OnGestureListener, and because the engine also
			// implements OnDoubleTapListener it routes double taps to onDoubleTap.
			mGesture = new GestureDetector(this);
			
			// The interval is stored as a string preference, so it is parsed here.
			mWeatherUpdateInterval = Integer.parseInt(mPrefs.getString("key_weather_update_interval", "3600000"));
			// Periodically refreshes the weather data for the configured area
			mWeatherThread = 	new Thread() {
				public void run() {
					while(mWeatherON) {
						try {
							// The interval is reread on every pass, so a changed value applies
							// from the next sleep. For example, switching to 1800000 mid-sleep
							// finishes the current wait at the old length, and the following wait
							// is 30 minutes.
							Thread.sleep(mWeatherUpdateInterval);
						} catch(InterruptedException e) {
							Const.Log("weather thread", "InterruptedException");
						} finally {
							// The fetch sits in finally so it runs whether the sleep ends normally
							// or by interrupt. Checking mWeatherON here is what suppresses the
							// fetch after onDestroy.
							if(mWeatherON && mAreaName.length() > 0) {
								GetWeatherByArea(mAreaName,true);	
							}
						}	
					}
				}
			};
			mWeatherThread.start();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// isPreview is read once the surface engine is created and kept for use in onDestroy.
			mIsPreview = isPreview();
			mDrawOK = false;
		}


		@Override
		public void onDestroy() {
			super.onDestroy();
			// Ends the weather loop at once: the interrupt cuts its sleep short, without a last fetch.
			mWeatherON = false;
			mWeatherThread.interrupt();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mSensorManager.unregisterListener(this);
			if(mLivePaint != null) {
				mLivePaint.stopPainting();
			}
			// Only a preview engine with a LivePaint reports its preview state on teardown,
			// passing true as the second argument where onSurfaceCreated passes false.
			if (mIsPreview && mLivePaint != null) {
				mLivePaint.setPreviewState(isPreview(), true);
			}
		}

		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			// A null key makes onSharedPreferenceChanged apply every preference again.
			onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			System.gc();
			System.gc();
			
			// Becoming visible registers sensors at SENSOR_DELAY_NORMAL, a different rate from the
			// SENSOR_DELAY_UI the constructor uses, and resumes drawing. Hiding stops sensor
			// events and pauses drawing.
			if (visible) {
				mSensorManager = (SensorManager)FlareLiveWallPaper.this
						.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
				if (sensorList.size() > 0) {
					mOrientationSensor = sensorList.get(0);
					mSensorManager.registerListener(this, mOrientationSensor,
							SensorManager.SENSOR_DELAY_NORMAL);
				}

				sensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				if (sensorList.size() > 0) {
					mAccelerometerSensor = sensorList.get(0);
					mSensorManager.registerListener(this, mAccelerometerSensor,
							SensorManager.SENSOR_DELAY_NORMAL);
				}
				if (mLivePaint != null) {
				mLivePaint.resumePainting();
				mLivePaint.visible();
				}
			} else {
				mSensorManager.unregisterListener(this);
				if (mLivePaint != null) {
					mLivePaint.pausePainting();
				}
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			

			super.onSurfaceChanged(holder, format, width, height);
			// The full preference pass runs before the size is set. mLivePaint is non-null here
			// because surface creation always precedes surface changes.
			onSharedPreferenceChanged(mPrefs, null);
			System.gc();
			mLivePaint.setSurfaceSize(width, height);
			Const.Log("onSurfaceChanged", "onSurfaceChanged:width,Height=" + width + ","
					+ height);

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			System.gc();

			// LivePaint is a thread that is created and started only once; a later surface reuses
			// it and only its preview state is refreshed.
			if(mLivePaint == null) {
				Const.Log("onSurfaceCreated", "onSurfaceCreated");

				mLivePaint = new LivePaint(holder,
						FlareLiveWallPaper.this.getApplicationContext(), mPrefs);

				mLivePaint.start();
			}
			System.gc();
			mLivePaint.setPreviewState(isPreview(), false);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			// Stops the drawing thread and then waits up to one second per join attempt for it to
			// end before the surface goes away.
			boolean retry = true;
			if(mLivePaint != null) { 
				mLivePaint.stopPainting();
			}
			
			while (retry) {
				try {
					mLivePaint.join(1000);
					retry = false;
				} catch (Exception e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Touches reach LivePaint and the gesture detector only once LivePaint exists; the
			// detector then calls back into onDoubleTap.
			if(mLivePaint != null) {
				mLivePaint.doTouchEvent(event);
				mGesture.onTouchEvent(event);	
			}			
		}
		

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
				int xPixels, int yPixels) {
			super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
			// Any exception is swallowed, including one from a LivePaint that does not exist yet.
			try {
				mLivePaint.onSlideEvent(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
			} catch (Exception e) {
			}

		
		}

		public void onSensorChanged(SensorEvent event) {
			// Only accelerometer events are handled; orientation sensor events arrive but are
			// ignored. values[0] and values[1] are the x and y acceleration.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				if(mLivePaint != null) {

				if(mSetEffectWithScreenOrientation == true) {
				mLivePaint.onInclination(event.values[0], event.values[1]);
				}
				} else {
			
					Const.Log("FlareLiveWallpaper onSensorChanged", "mLivePaint is Null.");
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	
		/**
		 * With a null key every block applies its preference; otherwise a block runs only when its
		 * key matches. Some steps run on every call whatever the key: the date flag, weather data,
		 * the INIT_STATE check and the weather request. One try covers the whole body, so the
		 * first exception skips every later step.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

			System.gc();
			
			try {
				if (null == key
						|| (null != key && key.equals("key_showclock"))) {
					boolean showClock = prefs.getBoolean("key_showclock", true);
					mLivePaint.setShowClock(showClock);
				}
				if (null == key
						|| (null != key && key.equals("key_clock_format"))) {
					String strClockFormat = prefs.getString(
							"key_clock_format",
							"0");
					mLivePaint.setClockFormat(Integer.parseInt(strClockFormat));
				}
				
				if (null == key
						|| (null != key && key.equals("key_analogclock_format"))) {
					String strAnalogClockFormat = prefs.getString(
							"key_analogclock_format",
							"0");
					mLivePaint.setAnalogClockFormat(Integer.parseInt(strAnalogClockFormat));
				}

				if (null == key
						|| (null != key && key.equals("key_set_show_sunmoon_on"))) {
					boolean showSunMoon = prefs.getBoolean("key_set_show_sunmoon_on", true);
					mLivePaint.setShowSunMoon(showSunMoon);
				}
				
				if (null == key
						|| (null != key && key.equals("key_showanalogclock"))) {
					boolean showAnalogClock = prefs.getBoolean("key_showanalogclock", false);
					mLivePaint.setShowAnalogClock(showAnalogClock);

				}

				if (null != key && null == key
						&& !key.equals("key_showdate")) {
				}
				// The show-date flag is reread and applied on every call, not only when
				// key_showdate changes.
				boolean showDate = prefs.getBoolean("key_showdate", true);
				mLivePaint.setShowDate(showDate);

				if (null == key
						|| (null != key && key.equals("key_date_format"))) {
					String strDateFormat = prefs.getString(
							"key_date_format",
							"0");
					mLivePaint.setDateFormat(Integer.parseInt(strDateFormat));
				}

				if (null == key
						|| (null != key && key.equals("key_autoeffect"))) {
					boolean showAutoEffect = prefs.getBoolean(
							"key_autoeffect", true);
					mLivePaint.setShowAutoEffect(showAutoEffect);
				}

				if (null == key
						|| (null != key && key.equals("key_toucheffect_on"))) {
					boolean touchEffectOn = prefs.getBoolean(
							"key_toucheffect_on", true);
					mLivePaint.setTouchEffectON(touchEffectOn);
				}


				if (null == key
						|| (null != key && key.equals("key_digitalclock_font"))) {
					String strFontType = prefs.getString(
							"key_digitalclock_font", "0");
					mLivePaint.setClockFont(Integer.parseInt(strFontType));
				}
				if (null == key
						|| (null != key && key.equals("key_date_font"))) {
					String strFontType = prefs.getString(
							"key_date_font",
							"0");
					mLivePaint.setDateFont(Integer.parseInt(strFontType));
				}
				if (null == key
						|| (null != key && key.equals("key_colorlist"))) {
					String strSelectColor = prefs.getString(
							"key_colorlist",
							"0");
					mLivePaint.setEffectStyle(Integer
							.parseInt(strSelectColor));
				}
				if (null == key
						|| (null != key && key.equals("key_directionlist"))) {
					String strEffectDirection = prefs.getString(
							"key_directionlist",
							"0");
					mLivePaint.setEffectDirection(Integer
							.parseInt(strEffectDirection));
				}
				if (null == key
						|| (null != key && key.equals("key_circlesizelist"))) {
					String strEffectSize = prefs.getString(
							"key_circlesizelist", "20");
					mLivePaint
							.setEffectSize(Integer.parseInt(strEffectSize));
				}
				if (null == key
						|| (null != key && key.equals("key_effecttypelist"))) {
					String strEffectType = prefs.getString(
							"key_effecttypelist",
							"0");
					mLivePaint.setEffectType(Integer
							.parseInt(strEffectType));
				}
				if (null == key
						|| (null != key && key.equals("key_numberofdotslist"))) {
					String strEffectUnit = prefs.getString(
							"key_numberofdotslist", "1");
					mLivePaint
							.setEffectUnit(Integer.parseInt(strEffectUnit));
				}

				prefs.getString("key_backcolorslist",
						"0");
				
				if (null == key
						|| (null != key && key.equals("key_effecttext"))) {
					String strEffectText = prefs.getString(
							"key_effecttext", "");
					mLivePaint.setEffectText(strEffectText);
				}

				if (null == key
						|| (null != key && key
								.equals("key_cloud_colorlist"))) {
					String strSelectCloudColor = prefs
							.getString(
									"key_cloud_colorlist",
									"500");
					mLivePaint
							.setScrollEffectColorType(Integer
									.parseInt(strSelectCloudColor));
				}

				if (null == key
						|| (null != key && key.equals("key_clockposition_change"))) {
					String strClockPositionChangeMethod  = prefs.getString("key_clockposition_change",
							"2");
					mLivePaint
							.setClockPositionSizeChangeMethod(Integer.parseInt(strClockPositionChangeMethod));
				}
				
				if (null == key
						|| (null != key && key.equals("key_get_weather_data_by_doubletapping"))) {
					mGetWeatherByDoubleTapping = prefs.getBoolean("key_get_weather_data_by_doubletapping", false);
				}
				// setBgColor receives the raw key: any key containing "back" but not
				// "analogclock", such as key_backcolorslist, or null for a full pass.
				if (null == key || (null != key && key.contains("back") && !key.contains("analogclock"))) {
				mLivePaint.setBgColor(key);
				}
				
				if (null == key
						|| (null != key && key
								.equals("key_cloud_touchmove"))) {
					mLivePaint.setMoveClouds(prefs.getBoolean("key_cloud_touchmove", true));

				}

				if (null == key
						|| (null != key && key
								.equals("key_effect_orientation_on"))) {
					mSetEffectWithScreenOrientation = prefs.getBoolean("key_effect_orientation_on", false);
					mLivePaint.setEffectOrientation(mSetEffectWithScreenOrientation);

				}

				
				// Stored weather data is reapplied on every call; an empty string means none, so
				// LivePaint gets false and a null CSV.
				String strWeatherDataCSV = prefs.getString("key_weather_data", "");

				if(!strWeatherDataCSV.equals(""))  {
					mLivePaint.setWeatherDataAcquired(true);
					mLivePaint.setWeatherDataCSV(strWeatherDataCSV);
				} else {
					mLivePaint.setWeatherDataAcquired(false);
					mLivePaint.setWeatherDataCSV(null);
				}

				if(null == key || (null != key && key.equals("key_areaname"))) {
					mAreaName = prefs.getString("key_areaname", "");
					// For example, " Osaka\n" becomes "Osaka"; whitespace-only input becomes empty
					// and disables fetching.
					mAreaName = mAreaName.trim().replace("\n", "");					
				} 						
				// Only the first call that finds the static INIT_STATE set applies setInitParams,
				// and it clears the flag so later calls skip this step.
				if (Const.INIT_STATE) {
				mLivePaint.setInitParams(prefs);
				Const.INIT_STATE = false;
				Const.Log("initStatus","initStatus");
				}

				// setPrefParams runs for single-key changes only, never for full passes.
				if(key != null) {
					mLivePaint.setPrefParams();
				}
				

				if(null == key  || (null != key && key.equals("key_set_shadowing_on"))) {
					System.gc();
					mLivePaint.setShadowing();
					System.gc();
				}
				
				// A full pass fetches with a toast, a single-key change fetches silently, and an
				// empty area name clears weather data, overriding what was set from
				// key_weather_data above.
				if (mAreaName.length() > 0 && null == key) {
					GetWeatherByArea(mAreaName,true);
					Const.Log("Weather Thread2","Weather Thread mAreaName:" + mAreaName + ":" + mAreaName.length());
				} else if (mAreaName.length() > 0 && null != key) {
					GetWeatherByArea(mAreaName,false);
				} else {
					mLivePaint.setWeatherDataAcquired(false);
					mLivePaint.setWeatherDataCSV(null);
				} 	
				
				if (null == key
						|| (null != key && key.equals("key_weather_update_interval"))) {
					// The weather thread reads this field directly, so the new value governs its
					// next sleep.
					mWeatherUpdateInterval = Integer.parseInt(prefs.getString("key_weather_update_interval", "3600000"));
				}
			
				if (null == key
						|| (null != key && key.equals("key_sun_colorlist"))) {
					int colorTypeSun = Integer.parseInt(prefs.getString("key_sun_colorlist",
							"500"));
					mLivePaint.setColorTypeSun(colorTypeSun);
				}
				
				if (null == key
						|| (null != key && key.equals("key_moon_colorlist"))) {
					int colorTypeMoon = Integer.parseInt(prefs.getString("key_moon_colorlist",
							"500"));
					mLivePaint.setColorTypeMoon(colorTypeMoon);
				}

				// Only an explicit change of key_save_thumbnail_time saves a thumbnail, at 240 by
				// 430, under the name held in key_save_thumbnail_name; a full pass never saves
				// one.
				if (null != key
						&& (null != key && key
								.equals("key_save_thumbnail_time"))) {
					Const.Log("FlareLiveWallpaper", "key_save_thumbnail_name");
					System.gc();
					System.gc();
					mLivePaint.saveThumbnail(mPrefs.getString("key_save_thumbnail_name",""), 240, 430);

				}

				if (null == key || (null != key && key.equals("key_set_touchchange_on"))) {
						mTappingChangeClocks = mPrefs.getBoolean("key_set_touchchange_on", true);
				}

				if (null == key
						|| (null != key && key.equals("key_set_sun_size"))) {
					mLivePaint.setSunMoonSize();
				}
				if (null == key
						|| (null != key && key.equals("key_set_clouds_size"))) {
					mLivePaint.setCloudsSize();
				}

				if (null == key
						|| (null != key && key.equals("key_set_sun_type"))) {
					int sunType = Integer.parseInt(prefs.getString("key_set_sun_type", "0"));
					mLivePaint.setSunType(sunType);
					Const.Log("FlareLiveWallpaper", "type = " + sunType );
				}
				Const.LogPrefs(prefs);
				System.gc();
				
			} catch (Exception ex) {
				Const.Log("FlareLiveWallpaper", "ex=" + ex.toString());
			}

		}
		private void GetWeatherByArea(String areaName, boolean isToast) {
			// Uses a new request of its own each call, so the weather thread and a preference
			// change on the main thread never share one.
			WeatherDataRequest request = new WeatherDataRequest(mContext);
			// isToast decides whether the request shows a toast; the thread passes true, and
			// single-key preference changes pass false.
			request.setShowToast(isToast);
			request.accessWeatherData(areaName);
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			
			return false;
			
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
				
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
				
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
				
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
				
			return false;
		}
	
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// If clock tapping is off, focus stays true and the weather branch below is skipped.
			// So a double-tap fetch needs both flags on and onDoubleTapping returning false.
			boolean focus = true;
			if(mTappingChangeClocks) {
				focus = mLivePaint.onDoubleTapping(e);
			}
			
			if(mGetWeatherByDoubleTapping) {
				if(!focus){
					if (mAreaName.length() > 0) {
						Const.Log("FlareLiveWall", "DoubleTapping");
						GetWeatherByArea(mAreaName, true);
					} else {
						// A double tap with no area set shows a long toast instead of fetching.
						Toast.makeText(mContext,
								FlareLiveWallPaper.this.getText(R.string.msg_areaname_is_unset),
								Toast.LENGTH_LONG).show(); 
					}
					
				}
			} 
			// The event is always reported as not consumed.
			return false;
		}

		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			
			
			return false;
		}		
	}
}
