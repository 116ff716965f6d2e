/*
 * Draws one cloud shape that drifts sideways across a band wider than the screen, with a dark gray
 * shadow offset down and to the right. setValues places the cloud, sets its speed and direction,
 * and works out where it wraps around. Each onDraw first steps the position through moveImage,
 * then paints the shadow and then the cloud. The fill color is picked once per setColorType call
 * from a type code: random, the weather color, or one of up to four custom colors from
 * preferences. A touch inside the cloud's hit box moves it to the touch point.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Display;
import android.view.WindowManager;

//
//	エフェクトクラス
//
public class ScrollEffect {
	// marker for an unset custom color preference
	private static final int NO_CUSTOM_COLOR = Const.UNSET_COLOR_CODE;

	/**
	 * Horizontal distance moved on each frame.
	 */
	private float mVX;
	/**
	 * Wrap limit: twice the longer screen side, e.g. 3840 on a 1080x1920 display.
	 */
	private int mEffectTerm;
	/**
	 * Greater than zero drifts right; zero or less drifts left.
	 */
	private int mDirection = 1;	
	private Display mDisplay;
	private float mSize;
	private int mColorType;
	private float mPosX;
	private float mPosY;
	private int mEffectColor = Color.WHITE;
	private int mWeatherColor = Color.WHITE;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private Context mContext;
	private SharedPreferences mPrefs;
	private boolean mSafemode = false;
	private Paint mPaintShadow = new Paint();
	private Path mPathShadow = new Path();
	private WindowManager windowManager;
	private int mDisplayWidth;
	private int mDisplayHeight;

	public ScrollEffect(Context context) {
		this.mContext = context;
		mPaint.setAntiAlias(true);
		mPaintShadow.setAntiAlias(true);
		mPaintShadow.setColor(Color.DKGRAY);
		// An alpha of 200 out of 255 keeps the shadow partly see-through.
		mPaintShadow.setAlpha(200);
	}

	public void setValues(float x, float y, float size, float v, int colorType, int direction, SharedPreferences prefs, boolean isSafemode){
		mPosX = x;
		mPosY = y;
		mSize = size;
		mVX = v;
		mDirection = direction;
		mPrefs = prefs;
		// This must come after mPrefs is set, because type 999 reads the custom colors from
		// mPrefs.
		setColorType(colorType);
		windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
		// The longer side is used, so the wrap band does not depend on orientation.
		if (mDisplayWidth < mDisplayHeight) {
			mEffectTerm = mDisplayHeight * 2;
		} else {
			mEffectTerm = mDisplayWidth *2;
		}
		mSafemode = isSafemode;
		if (!mSafemode) {
			mPaint.setShadowLayer(0, 10, 10, Color.DKGRAY);
		} else {
			mPaint.setShadowLayer(0, 10, 10, Color.DKGRAY);
		}

	}

	public void setValues(int colorType){
		setColorType(colorType);
	}


	/**
	 * The shadow is drawn first so that the cloud covers the overlapping part of it.
	 */
	public void onDraw(Canvas canvas) {
		mPaint.setColor(mEffectColor);
		moveImage();
		drawCloudComplexShadow(canvas, mPaintShadow);
		drawCloudComplex(canvas, mPaint);
	}

	/**
	 * Moving right, the cloud wraps to -mSize once it passes mEffectTerm; moving left, it wraps to
	 * mEffectTerm once it drops below -4*mSize. Example: with size 40 and term 3840, a left-moving
	 * cloud at -161 jumps to 3840.
	 */
	public void moveImage() {
		if (mDirection > 0) {
			mPosX += mVX;
			if (mPosX > mEffectTerm) {
				mPosX = - mSize;
			}
		} else {
			mPosX -= mVX;

			if (mPosX < - mSize * 4) {
				mPosX = mEffectTerm;
			}
		}

	}

	/**
	 * Both branches add deltaX, so a slide shifts every cloud the same way whatever its drift
	 * direction.
	 */
	public void onSlideEvent(float deltaX){
		if (mDirection > 0) {
			mPosX += deltaX;
		} else {
			mPosX += deltaX;
		}
	}

	/**
	 * Type 0 rolls each channel in 0..254 and falls through into default to compose them; any
	 * other code except 500 and 999 yields black, because the channels stay 0.
	 */
	private int getEffectColor(int type) {
		int red = 0;
		int green = 0;
		int blue = 0;
		int color;

		switch (type) {
		case 0:
			red = (int)(Math.random()*255);
			green = (int)(Math.random()*255);
			blue = (int)(Math.random()*255);
			// random color falls through to the rgb composition
		default:
			color = Color.rgb(red, green, blue);
			break;
		case 500: // Weather color default value
			color = mWeatherColor;
			break;
		case 999: // custom color
			color = getCustomColors();
			break;
		}
		return color;
	}

	/**
	 * Color 1 defaults to white and is always a candidate; each of colors 2 to 4 joins only when
	 * set. The result is a uniform pick among the candidates. Example: with only colors 2 and 4
	 * set, random*3 gives 0, 1 or 2, which maps to color1, color2 or color4.
	 */
	private int getCustomColors() {
		int color = Color.WHITE;
		int color1 = mPrefs.getInt("key_cloud_customcolor_effect",Color.WHITE);
		int color2 = mPrefs.getInt("key_cloud_customcolor_effect2", NO_CUSTOM_COLOR);
		int color3 = mPrefs.getInt("key_cloud_customcolor_effect3", NO_CUSTOM_COLOR);
		int color4 = mPrefs.getInt("key_cloud_customcolor_effect4", NO_CUSTOM_COLOR);
		if (color1== NO_CUSTOM_COLOR) {
			color1= Color.WHITE;
		} 
		if(color2 == NO_CUSTOM_COLOR && color3 == NO_CUSTOM_COLOR && color4 ==NO_CUSTOM_COLOR) {
			color = color1;
		}else if(color2 != NO_CUSTOM_COLOR && color3 == NO_CUSTOM_COLOR && color4 == NO_CUSTOM_COLOR) {
			int type = (int)(Math.random() * 2);
			switch (type) {
			case 1:
				color = color2;
				break;
			default:
				color = color1;
				break;
			}

		}else if(color2 == NO_CUSTOM_COLOR && color3 != NO_CUSTOM_COLOR && color4 == NO_CUSTOM_COLOR) {
			int type = (int)(Math.random() * 2);
			switch (type) {
			case 1:
				color = color3;
				break;
			default:
				color = color1;
				break;
			}
		}else if(color2 == NO_CUSTOM_COLOR && color3 == NO_CUSTOM_COLOR && color4 != NO_CUSTOM_COLOR) {
			int type = (int)(Math.random() * 2);
			switch (type) {
			case 1:
				color = color4;
				break;
			default:
				color = color1;
				break;
			}
		}else if(color2 == NO_CUSTOM_COLOR && color3 != NO_CUSTOM_COLOR && color4 != NO_CUSTOM_COLOR) {
			int type = (int)(Math.random() * 3);
			switch (type) {
			case 1:
				color = color3;
				break;
			case 2:
				color = color4;
				break;
			default:
				color = color1;
				break;
			}
		}else if(color2 != NO_CUSTOM_COLOR && color3 == NO_CUSTOM_COLOR && color4 != NO_CUSTOM_COLOR) {
			int type = (int)(Math.random() * 3);
			switch (type) {
			case 1:
				color = color2;
				break;
			case 2:
				color = color4;
				break;
			default:
				color = color1;
				break;
			}
		}else if(color2 != NO_CUSTOM_COLOR && color3 != NO_CUSTOM_COLOR && color4 == NO_CUSTOM_COLOR) {
			int type = (int)(Math.random() * 3);
			switch (type) {
			case 1:
				color = color2;
				break;
			case 2:
				color = color3;
				break;
			default:
				color = color1;
				break;
			}
		}else if(color2 != NO_CUSTOM_COLOR && color3 != NO_CUSTOM_COLOR && color4 != NO_CUSTOM_COLOR) {
			int type = (int)(Math.random() * 4);
			switch (type) {
			case 1:
				color = color2;
				break;
			case 2:
				color = color3;
				break;
			case 3:
				color = color4;
				break;
			default:
				color = color1;
				break;
			}
		}
		return color;
	}

	/**
	 * Builds a three-lobed outline in units of mSize/6 and resets the path afterwards, so the
	 * shared mPath starts empty on the next draw.
	 */
	public void drawCloudSimple(Canvas canvas, Paint paint){
		mPath.moveTo(mPosX - mSize/2,  mPosY - mSize/2);
		mPath.rCubicTo(-5.706f*mSize/6, -1.854f*mSize/6, -3.234f*mSize/6, -9.462f*mSize/6,  2.472f*mSize/6, -7.608f*mSize/6);
		mPath.rCubicTo(0*mSize/6, -6*mSize/6, 8*(mSize/6), -6*mSize/6, 8*(mSize/6), 0*mSize/6);
		mPath.rCubicTo(5.706f*mSize/6,  -1.854f*mSize/6, 8.178f*mSize/6,  5.754f*mSize/6, 2.472f*mSize/6, 7.608f*mSize/6);
		mPath.close();
		canvas.drawPath(mPath,  paint);
		mPath.reset();
	}

	/**
	 * Six relative curves in units of mSize/5 whose end offsets add up to zero (x: 4+4+0-4-4+0, y:
	 * 0+0+3+0+0-3). The outline therefore returns to its start: two bumps on top, one on the
	 * right, two below and one on the left.
	 */
	private void drawCloudComplex(Canvas canvas, Paint paint){
		mPath.moveTo(mPosX - mSize*2/5, mPosY - mSize - mSize*2/5);
		mPath.rCubicTo(-mSize/5, -4*mSize/5, 5*(mSize/5), -4*mSize/5, 4*(mSize/5), 0*mSize/5);
		mPath.rCubicTo(-mSize/5, -4*mSize/5, 5*(mSize/5), -4*mSize/5, 4*(mSize/5), 0*mSize/5);
		mPath.rCubicTo(3*mSize/5,  -mSize/5, 3*(mSize/5),  4*(mSize/5), 0*mSize/5, 3*mSize/5);
		mPath.rCubicTo(mSize/5, 4*mSize/5, -5*(mSize/5), 4*(mSize/5), -4*(mSize/5), 0*mSize/5);
		mPath.rCubicTo(mSize/5, 4*mSize/5, -5*(mSize/5), 4*(mSize/5), -4*(mSize/5), 0*mSize/5);
		mPath.rCubicTo(-3*mSize/5,  mSize/5,-3*(mSize/5), -4*(mSize/5), 0*mSize/5, -3*mSize/5);
		mPath.close();
		canvas.drawPath(mPath,  paint);
		mPath.reset();
	}
	
	/**
	 * The shadow sits mSize/5 right of and below the cloud; its path is reset before it is built
	 * rather than after it is drawn.
	 */
	private void drawCloudComplexShadow(Canvas canvas, Paint paint){
		float shadowPosX = mPosX + mSize*2/10;
		float shadowPosY = mPosY + mSize*2/10;
		mPathShadow.reset();
		mPathShadow.moveTo(shadowPosX - mSize*2/5, shadowPosY - mSize - mSize*2/5);
		mPathShadow.rCubicTo(-mSize/5, -4*mSize/5, 5*(mSize/5), -4*mSize/5, 4*(mSize/5), 0*mSize/5);
		mPathShadow.rCubicTo(-mSize/5, -4*mSize/5, 5*(mSize/5), -4*mSize/5, 4*(mSize/5), 0*mSize/5);
		mPathShadow.rCubicTo(3*mSize/5,  -mSize/5, 3*(mSize/5),  4*(mSize/5), 0*mSize/5, 3*mSize/5);
		mPathShadow.rCubicTo(mSize/5, 4*mSize/5, -5*(mSize/5), 4*(mSize/5), -4*(mSize/5), 0*mSize/5);
		mPathShadow.rCubicTo(mSize/5, 4*mSize/5, -5*(mSize/5), 4*(mSize/5), -4*(mSize/5), 0*mSize/5);
		mPathShadow.rCubicTo(-3*mSize/5,  mSize/5,-3*(mSize/5), -4*(mSize/5), 0*mSize/5, -3*mSize/5);
		mPathShadow.close();
		canvas.drawPath(mPathShadow,  paint);
	}

	/**
	 * Random types roll only here, so a cloud keeps its color until this is called again.
	 */
	public void setColorType(int type){
		mColorType = type;
		mEffectColor = getEffectColor(mColorType);
	}

	/**
	 * This re-evaluates with the type stored by setValues or setColorType.
	 */
	public void setWeatherColor(int color){
		mWeatherColor =  color;
		setColorType( mColorType );
	}

	public void setSafemode(boolean isSafemode) {
		mSafemode = isSafemode;
		if (!mSafemode) {
			mPaint.setShadowLayer(0, 10, 10, Color.DKGRAY);
		} else {
			mPaint.setShadowLayer(0, 10, 10, Color.DKGRAY);
		}
	}

	/**
	 * The hit box runs from two sizes left of and above the position to one size right of and
	 * below it. Example: at (100,100) with size 40, touches in the open range 20 to 140 on both
	 * axes grab the cloud.
	 */
	public boolean touchMove(float touchX, float touchY) {
		boolean movingEffect = false;
		if (touchX > (mPosX - mSize*2) && touchX < (mPosX + mSize) && touchY > (mPosY - mSize*2) && touchY < (mPosY + mSize)){
			movingEffect = true;
			mPosX = touchX;
			mPosY = touchY;
		}
		return movingEffect;
	}

	/**
	 * Only the size changes; the position stays, and the wrap checks in moveImage use the new
	 * size.
	 */
	public void setSize(float size){
		mSize = size;
	}

}
