/*
 * Keeps a fixed pool of TouchEffect objects and reuses them as a ring of equal-sized sets. The
 * constructor allocates every effect up front. setEffects fills the current set at a touch point
 * with random offsets, sizes, alpha and sensor-scaled velocities, and setAutoEffect seeds one
 * random slot. setEffectsByOrientation passes new angles to the current set. All three advance one
 * shared set counter, which wraps to zero after mMaxSetNumber steps and marks the pool full, after
 * which drawEffects draws every effect.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

public class TouchEffectSet {

	// エフェクトの総数
	private int mMaxEffect = 0;
	/**
	 * Allocated once in the constructor; the set methods write over existing entries instead of
	 * creating new ones.
	 */
	private TouchEffect[] mTouchEffects;
	// セットのカウンタ
	private int mCurrentSetNumber = 0;
	/**
	 * This is the number of whole sets, mMaxEffect / mUnitCount, so mUnitCount must be positive or
	 * the division throws.
	 */
	private int mMaxSetNumber = 0;
	// 最大エフェクト数に到達したか否か
	private boolean mReachedMaxEffect = false;

	private float mAzimuth = 1;
	private float mPitch = 1;

	// effect size
	private int mEffectSizeMax = 30;

	Random mRandom = new Random();
	private int mEffectStyle = 0;

	private int mEffectDirection = 0;

	private int mEffectType = 0;
	private ArrayList<Integer> mEffectTypes = new ArrayList<Integer>();
	
	private String mEffectText = "LOVE";
	private boolean mWeatherDataAcquired = false;

	// 密度の調整
	private int mUnitCount = 1;

	private SharedPreferences mPrefs;

	private float mDisplaySizeRate = 1;

	private Context mContext;

	private int mWidth, mHeight;

	public TouchEffectSet(int effect, int unit, int width, int height,
			int style, int direction, int size, int type,
			ArrayList<Integer> types, SharedPreferences prefs, Context context) {
		mMaxEffect = effect;
		mTouchEffects = new TouchEffect[mMaxEffect];
		mUnitCount = unit;
		mEffectSizeMax = size;
		mContext = context;
		for (int i = 0; i < effect; i++) {
			mTouchEffects[i] = new TouchEffect(mContext);
		}

		mCurrentSetNumber = 0;
		// For example, effect 30 and unit 4 give 7 sets. setEffects then cycles through indices 0
		// to 27.
		mMaxSetNumber = effect / mUnitCount;

		mEffectStyle = style;
		mEffectDirection = direction;
		mEffectType = type;

		mEffectTypes = types;

		mPrefs = prefs;

		mWidth = width;
		mHeight = height;

	}

	/**
	 * エフェクトの設置
	 */
	public void setEffects(float x, float y) {
		// This is the end index of the current set, capped below at mMaxEffect. For example, set 2
		// with unit 4 covers indices 8 to 11.
		int i = mCurrentSetNumber * mUnitCount + mUnitCount;
		int i_origin = mCurrentSetNumber * mUnitCount;
		int size = mEffectSizeMax;

		if (mMaxEffect < i) {
			i = mMaxEffect;
		}

		// set other values
		float azimuth = mAzimuth;
		float pitch = mPitch;
		String effectText = mEffectText;
		SharedPreferences prefs = mPrefs;
		for (; i_origin < i; i_origin++) {
			// This gives a position offset from -14 to 14, with the sign chosen by a coin flip.
			int tmpposition = (int) (Math.random() * 15);
			if (Math.random() <= 0.5) {
				tmpposition *= -1;
			}
			// With the default maximum of 30, the size ranges from 7 to 31.
			int tmpsize = (int) (Math.random() * (size - 5)) + 7;
			int tmpAlpha = (int) (Math.random() * 30) + 1;
			float tmpVelocityXY = (float) Math.random() * 3 * mDisplaySizeRate;

			float tmpVelocityZ = (float) Math.random() * 3 * mDisplaySizeRate;
			// The Z speed is scaled by the azimuth and negated, and the XY speed is scaled by the
			// pitch. Both use the last values stored by setSensorOrientation, which start at 1.
			tmpVelocityZ = tmpVelocityZ * azimuth;
			tmpVelocityZ = tmpVelocityZ * -1;
			tmpVelocityXY = tmpVelocityXY * pitch;

			mTouchEffects[i_origin].setValues(x, y, tmpsize, tmpposition,
					tmpAlpha, tmpVelocityZ, tmpVelocityXY, mEffectStyle,
					mEffectDirection, mEffectType, mEffectTypes,
					mWeatherDataAcquired, effectText, prefs);
		}
		mCurrentSetNumber++;
		// Wrapping also latches mReachedMaxEffect, which never clears.
		if (mCurrentSetNumber >= mMaxSetNumber) {
			mCurrentSetNumber = 0;
			mReachedMaxEffect = true;
		}
	}

	/**
	 * auto mode
	 */
	public void setAutoEffect(float x, float y) {
		int tmpposition = (int) (Math.random() * 15);
		if (Math.random() <= 0.5) {
			tmpposition *= -1;
		}
		// Auto effects are larger, slower and fainter than touch effects. Their size runs from 15
		// to mEffectSizeMax + 14, their alpha from 1 to 3, and their speeds stay below 0.1 times
		// the display rate, with no sensor scaling.
		int tmpsize = (int) (Math.random() * mEffectSizeMax) + 15;
		int tmpAlpha = (int) (Math.random() * 3) + 1;

		float tmpVelocityXY = (float) Math.random() / 10 * mDisplaySizeRate;
		float tmpVelocityZ = (float) Math.random() / 10 * mDisplaySizeRate;
		tmpVelocityZ = tmpVelocityZ * 1;
		tmpVelocityZ = tmpVelocityZ * -1;
		tmpVelocityXY = tmpVelocityXY * 1;

		mTouchEffects[(int) (Math.random() * mTouchEffects.length)].setValues(
				x, y, tmpsize, tmpposition, tmpAlpha, tmpVelocityZ,
				tmpVelocityXY, mEffectStyle, mEffectDirection, mEffectType,
				mEffectTypes, mWeatherDataAcquired, mEffectText, mPrefs);

		// The counter advances even though the slot was chosen at random. So after mMaxSetNumber
		// auto calls, the pool counts as full.
		mCurrentSetNumber++;

		if (mCurrentSetNumber >= mMaxSetNumber) {
			mCurrentSetNumber = 0;
			mReachedMaxEffect = true;
		}
	}

	/**
	 * センサー値アップデート
	 */
	public void setEffectsByOrientation(float azimuth, float pitch) {
		int i_origin = mCurrentSetNumber * mUnitCount;
		int i = mCurrentSetNumber * mUnitCount + mUnitCount;

		if (mMaxEffect < i) {
			i = mMaxEffect;
		}

		for (; i_origin < i; i_origin++) {
			mTouchEffects[i_origin].setAzimuthPitch(azimuth, pitch);
		}
		mCurrentSetNumber++;
		if (mCurrentSetNumber >= mMaxSetNumber) {
			mCurrentSetNumber = 0;
			mReachedMaxEffect = true;
		}
	}

	/**
	 * エフェクトの描画
	 */
	public void drawEffects(Canvas canvas) {
		// Before the first wrap, this draws from index 0 through the end of the current set. For
		// example, set 2 with unit 4 draws indices 0 to 11. After the first wrap, it draws all of
		// them.
		int i = mCurrentSetNumber * mUnitCount + mUnitCount;
		if (mMaxEffect < i) {
			i = mMaxEffect;
		}
		if (mReachedMaxEffect) {
			i = mMaxEffect;
		}
		for (int i_origin = 0; i_origin < i; i_origin++) {
			mTouchEffects[i_origin].drawEffect(canvas);
		}

	}

	/**
	 * センサーの値を設定
	 */
	public void setSensorOrientation(float azimuth, float pitch) {
		mAzimuth = azimuth;
		mPitch = pitch;
	}

	/**
	 * return azimuth value
	 */
	public float getAzimuth() {
		return mAzimuth;
	}

	/**
	 * return pitch value
	 */
	public float getPitch() {
		return mPitch;
	}

	public void setEffectStyle(int style) {
		mEffectStyle = style;
	}

	public void setEffectDirection(int direction) {
		mEffectDirection = direction;
	}

	public void setEffectSize(int size) {
		mEffectSizeMax = size;
	}

	public void setEffectType(int type) {
		mEffectType = type;
	}

	public void setEffectUnit(int unitnum) {
		mUnitCount = unitnum;
		// Only the set count is recomputed; the current set counter keeps its value.
		mMaxSetNumber = mMaxEffect / mUnitCount;

	}

	public void setEffectText(String t) {
		mEffectText = t;
	}

	public void setEffectTypes(ArrayList<Integer> types){
		mEffectTypes = types;
	}
	
	public void setWeatherDataAcquired(boolean b) {
		mWeatherDataAcquired = b;
		// mEffectTypes holds the caller's list rather than a copy, so clearing it also empties
		// that list for the caller.
		if(b==false) mEffectTypes.clear();
		
	}
}
