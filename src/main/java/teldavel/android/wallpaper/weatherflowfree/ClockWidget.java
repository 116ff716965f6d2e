/*
 * Base for the clock widgets. The constructor reads the display size, then place, size and shadow
 * from SharedPreferences. Subclasses draw in onDraw and set mBounds there, and onDoubleTapping
 * tests a double tap against those bounds. While a widget is selected, onMultiTouch turns down,
 * pointer-down and move events into a drag or a pinch, and writes the result back under the same
 * keys on up. Colour changes only through setColor, which subclasses expose under their own names.
 * mBounds is empty until the first onDraw, so a double tap before then never selects.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * What the digital clock, the date and the analog clock share: a place and a size kept in the
 * preferences that InitializeStatusDialog writes, selection by double tap, a one-finger drag and a
 * two-finger pinch while selected, a shadow, and a colour that falls back to the effect colour.
 */
abstract class ClockWidget {

	protected Context mContext;
	protected SharedPreferences mPrefs;
	/**
	 * Read by onMultiTouch and drawSelection; onDoubleTapping sets it.
	 */
	public boolean mSelected = false;

	protected float mPosX, mPosY, mSize;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Set by onDraw; a double tap inside it selects the widget.
	protected RectF mBounds = new RectF();
	private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Last known surface size; surfaceChanged scales the place by the ratio of the new size to
	 * this one.
	 */
	private int mWidth, mHeight;
	private final String mKeyPrefix, mSizeKey, mColorKey;
	private final float mDefaultSizeRate, mDefaultXRate, mDefaultYRate;
	private TouchEffect mTouchEffect;

	// Drag and pinch state: where the gesture began, and the place and size at that moment.
	private float mStartX, mStartY, mStartPosX, mStartPosY, mStartDistance, mStartSize;
	private boolean mPinching = false;

	/**
	 * keyPrefix names the place keys (keyPrefix + "posx", "posy"), sizeKey the size key. The
	 * default place and size are rates of the display's shorter side, as InitializeStatusDialog
	 * computes them.
	 */
	ClockWidget(Context context, SharedPreferences prefs, String keyPrefix, String sizeKey,
			String colorKey, float defaultSizeRate, float defaultXRate, float defaultYRate) {
		mContext = context;
		mPrefs = prefs;
		mKeyPrefix = keyPrefix;
		// Only the size key is prefixed here; the place keys are built from mKeyPrefix at each
		// use.
		mSizeKey = keyPrefix + sizeKey;
		mColorKey = colorKey;
		mDefaultSizeRate = defaultSizeRate;
		mDefaultXRate = defaultXRate;
		mDefaultYRate = defaultYRate;
		mTouchEffect = new TouchEffect(context);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		// The display size seeds mWidth and mHeight, because setPrefParams needs them for the
		// defaults before any surfaceChanged call.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		// setPrefParams must run before setShadowing, because the shadow radius is derived from
		// mSize.
		setPrefParams();
		setShadowing();
	}

	public abstract void onDraw(Canvas canvas, Calendar cal);

	/**
	 * The stored colour, or with 99999999 (off) the colour that the effect style gives touch
	 * effects.
	 */
	protected void setColor(int effectStyle) {
		int color = mPrefs.getInt(mColorKey, Color.WHITE);
		if (color == Const.UNSET_COLOR_CODE) {
			color = mTouchEffect.getEffectColor(effectStyle, mPrefs);
		}
		mPaint.setColor(color);
	}

	public void setShadowing() {
		if (mPrefs.getBoolean("key_set_shadowing_on", false)) {
			// The shadow radius follows the size: a text size of 80 gives 80/20 + 1 = 5, offset 3
			// px right and down.
			mPaint.setShadowLayer(mSize / 20 + 1, 3, 3, Color.BLACK);
		} else {
			mPaint.clearShadowLayer();
		}
	}

	/** Default place and size for this display, as key_clockposition_change 0 asks. */
	public void setDefault() {
		// Both axes use rates of the shorter side. On 480 x 720 the digital clock gets size 480/6
		// = 80 at (160, 240).
		float min = Math.min(mWidth, mHeight);
		mSize = min * mDefaultSizeRate;
		mPosX = min * mDefaultXRate;
		mPosY = min * mDefaultYRate;
	}

	/** Re-reads place and size after the initialize-position reset. */
	public void setInitParams() {
		setPrefParams();
	}

	/** Re-reads place and size from the preferences; unset ones take the default. */
	public void setPrefParams() {
		setDefault();
		// Each stored value falls back to the default just computed, so a missing key keeps only
		// its own default.
		mSize = mPrefs.getFloat(mSizeKey, mSize);
		mPosX = mPrefs.getFloat(mKeyPrefix + "posx", mPosX);
		mPosY = mPrefs.getFloat(mKeyPrefix + "posy", mPosY);
	}

	/** The place follows a new surface size in proportion; the size stays. */
	public void surfaceChanged(int width, int height) {
		// Skipped while no size is known, which avoids a division by zero. For example, x 160 at
		// width 480 becomes 240 when the new width is 720.
		if (mWidth > 0 && mHeight > 0) {
			mPosX = mPosX * width / mWidth;
			mPosY = mPosY * height / mHeight;
		}
		mWidth = width;
		mHeight = height;
	}

	/** A double tap on the widget selects it; one elsewhere deselects it. */
	public void onDoubleTapping(MotionEvent event) {
		// Every double tap decides selection afresh, so a tap outside the bounds deselects the
		// widget.
		mSelected = mBounds.contains(event.getX(), event.getY());
	}

	/** While selected, one finger drags the widget and two fingers resize it; the result is kept. */
	public void onMultiTouch(MotionEvent event) {
		if (!mSelected) return;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every first finger starts a drag, and the finger and the place are recorded as its
			// origin.
			mPinching = false;
			mStartX = event.getX();
			mStartY = event.getY();
			mStartPosX = mPosX;
			mStartPosY = mPosY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A zero distance leaves pinching off, so the division by mStartDistance during moves
			// never divides by zero.
			mStartDistance = Const.calcDistance(event);
			mStartSize = mSize;
			mPinching = mStartDistance > 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The size scales by the ratio of the current to the starting finger distance: 100
			// apart growing to 200 doubles it. While pinching, a move with one pointer changes
			// nothing, so the widget does not jump as a finger lifts.
			if (mPinching && event.getPointerCount() > 1) {
				mSize = mStartSize * Const.calcDistance(event) / mStartDistance;
			} else if (!mPinching) {
				// The finger's offset from its down point is added to the place recorded then, so
				// the widget keeps its distance to the finger.
				mPosX = mStartPosX + event.getX() - mStartX;
				mPosY = mStartPosY + event.getY() - mStartY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Both the second finger's up and the last finger's up save, and commit writes
			// synchronously. The shadow is rebuilt because its radius depends on the new size.
			mPrefs.edit().putFloat(mSizeKey, mSize).putFloat(mKeyPrefix + "posx", mPosX)
					.putFloat(mKeyPrefix + "posy", mPosY).commit();
			setShadowing();
			break;
		}
	}

	/** A selected widget is framed. */
	protected void drawSelection(Canvas canvas) {
		if (!mSelected) return;
		// The frame takes the widget's colour, including a colour that came from the effect style.
		mFramePaint.setColor(mPaint.getColor());
		canvas.drawRect(mBounds, mFramePaint);
	}
}
