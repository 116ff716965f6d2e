/*
 * Animates and draws one short-lived particle on a Canvas: a dot, star, heart, ring of dots or
 * hearts, cloud, raindrop, bolt, snow mark or text. setValues starts it, picks its shape from the
 * caller's type, its list of types and the saved option flags, and picks a colour. Each drawEffect
 * call then paints the current shape, moves it and fades it with moveEffect, and ends the effect
 * once it leaves the display or has used up its fade restarts. The SharedPreferences stored by
 * setValues are read again on every frame. The shared Path and Paint objects are reset after each
 * shape so the next draw starts from empty state.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * One instance holds a single particle; mEffecting says whether it is live, and drawEffect draws
 * and advances it only while that flag is true.
 */
public class TouchEffect {

	private float mPosX; //座標
	private float mPosY; //座標
	private float mVX; //移動スピード
	private float mVY; //移動スピード
	private int mAlpha; //透明度
	private int mVAlpha; //透明度の移動スピード
	/**
	 * Scale of every shape in pixels; several drawers divide it as an int before using it, so
	 * small sizes round down.
	 */
	private int mSize; //サイズ
	/**
	 * Offset added to both coordinates by most drawers, so those shapes sit diagonally from
	 * (mPosX, mPosY); drawCircle and the two flare drawers ignore it.
	 */
	private int mDist; //中心位置
	private Context mContext; //コンテキスト
	private boolean mEffecting = false; //エフェクト中かどうか
	private float mCurAzimuth = 0; //現在のデバイスの傾きaxis1
	private float mCurPitch = 0; //現在のデバイスの傾きaxis2
	private int mEffectColor = Color.WHITE; //エフェククトの色
	private WindowManager windowManager; //ディスプレイ情報取得用
	private Display mDisplay; //ディスプレイ情報取得用
	private int mDisplayWidth; //ディスプレイの解像度(幅)
	private int mDisplayHeight; //ディスプレイの解像度(高さ)
	private int mEffectDirection = Const.EFFECT_DIRECTION_DOWN; //エフェクトの進む方向
	private int mEffectType = 0; //エフェクトの種類
	private ArrayList<Integer> mEffectTypes = null; //エフェクトの種類
	/**
	 * Counts how many times the fade has restarted from a fresh alpha; moveEffect compares it with
	 * mMaxEffectShowCount to end the effect.
	 */
	private int mEffectCount; //処理回数
	private SharedPreferences mPrefs;
	//エフェクトオプション
	private boolean mOptionEffectDots = false; //エフェクトでドットを表示させるか
	private boolean mOptionEffectStars = false; //エフェクトで星を表示させるか
	private boolean mOptionEffectHearts = false; //エフェクトでハートを表示させるか
	private boolean mOptionEffectMessage = false; //エフェクトで文字列を表示させるか
	private int mMaxEffectShowCount = Const.MAX_EFFECT_SHOW_COUNT; //エフェクト処理回数
	private String mEffectText = "LOVE";
	
	private boolean mRolling = true; //くるくると回すかどうか
	/**
	 * Both paths are reused by every drawer and reset after each draw; drawHexStar needs the
	 * second one for its lower triangle.
	 */
	Path mPath = new Path();
	Path mPath2 = new Path();
	Paint mPaint = new Paint();
	/**
	 * Created as an identity matrix and never changed in this class, so transforming a path by it
	 * leaves the shape as built.
	 */
	private Matrix mMatrix;

	/**
	 * Starts the particle just off the top-left corner and idle; nothing is drawn until setValues
	 * sets mEffecting.
	 */
	public TouchEffect(Context context) {
		mContext = context;
		windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
		mPosX = -10;
		mPosY = -10;
		mVY = 5;
		mVAlpha = 40;
		mMatrix = new Matrix();
	}

	/**
	 * Resets position, alpha and the fade count, so calling it again on a live instance restarts
	 * that particle with the new values.
	 */
	public void setValues(float x, float y, int size, int distance, int vAlpha, float vx, float vy, int effectColor, int effectDirection, int effectType, ArrayList<Integer> effectTypes, boolean availableWeatherEffect, String effectText, SharedPreferences prefs) {
		mEffecting = true; //エフェクト開始true
		mOptionEffectDots = prefs.getBoolean("key_option_effect_dots", false);
		mOptionEffectStars = prefs.getBoolean("key_option_effect_stars", false);
		mOptionEffectHearts = prefs.getBoolean("key_option_effect_hearts", false);
		mOptionEffectMessage= prefs.getBoolean("key_option_effect_message", false);
		mAlpha = 255;  //透明度初期化
		mEffectCount = 0;
		mPosX = x;
		mPosY = y;
		mSize = size;
		mDist = distance;
		mVAlpha = vAlpha;

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the two axes are swapped: vx=2, vy=5 gives mVX=5 and mVY=-2. In any
			// other orientation neither branch runs, and the velocity from the last call or the
			// constructor stays.
			mVX = vy; //上下と左右は逆になる
			mVY = -1 * vx;
		} else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mVX = vx;
			mVY = vy;
		}
		mEffectDirection = effectDirection;
		mEffectType = effectType;
		mEffectTypes = effectTypes;
		// Random start between 0.1 and 1.1 for the flare counter, so rings started together do not
		// line up.
		mCirclesTerm = (float) Math.random() + 0.1f; //0.1-1.1
		
		if (mEffectTypes != null && availableWeatherEffect) {
			// Math.random() is below 1, so num always lies in 0..size-1. With an empty list num is
			// 0, the check fails and the caller's effectType is kept.
			int num = (int)(Math.random() * mEffectTypes.size());
			if (num < mEffectTypes.size())
				mEffectType = mEffectTypes.get(num);
		} else if (mEffectTypes != null && !availableWeatherEffect) {
			// The list is held by reference, so this empties the caller's own list; later calls
			// that pass the same list find it empty.
			mEffectTypes.clear();
		}

		//オプションに応じてエフェクトの種類をランダムに選ぶ
		if (mOptionEffectDots && mOptionEffectStars && mOptionEffectHearts) {
			// With all three options on, 14 of the 17 outcomes pick a shape: dot, sharp star, hex
			// star and heart 3 each, circle flare and heart flare 1 each. Outcomes 14-16 keep the
			// type chosen above.
			int num = (int)(Math.random() * 17);
			switch (num) {
			case 0:
			case 6:
			case 10:
				mEffectType = Const.EFFECT_TYPE_CIRCLE; // ドット
				break;
			case 1:
				mEffectType = Const.EFFECT_TYPE_CIRCLEFLARE; // 円フレア
				break;
			case 2:
			case 8:
			case 11:
				mEffectType = Const.EFFECT_TYPE_SHARPSTAR; // シャープの星
				break;
			case 3:
			case 9:
			case 12:
				mEffectType = Const.EFFECT_TYPE_HEXSTAR; // 六芒星
				break;				
			case 4:
			case 7:
			case 13:
				mEffectType = Const.EFFECT_TYPE_NORMALHEART; // ハート
				break;		
			case 5:
				mEffectType = Const.EFFECT_TYPE_HEARTFLARE; // ハートフレア
				break;							
			}
		} else if (mOptionEffectDots && mOptionEffectStars) {
			// Outcomes 8-11 of 12 keep the earlier type; otherwise dot 3, sharp star 2, hex star
			// 2, circle flare 1.
			int num = (int)(Math.random() * 12);
			switch (num) {
			case 0:
			case 1:
			case 5:
				mEffectType = Const.EFFECT_TYPE_CIRCLE; // ドット
				break;
			case 2:
			case 6:
				mEffectType = Const.EFFECT_TYPE_SHARPSTAR; // シャープの星
				break;
			case 3:
			case 7:
				mEffectType = Const.EFFECT_TYPE_HEXSTAR; // 六芒星
				break;
			case 4:
				mEffectType = Const.EFFECT_TYPE_CIRCLEFLARE; // 円フレア
				break;						
			}
		} else if (mOptionEffectDots && mOptionEffectHearts) {
			// Outcomes 8-11 of 12 keep the earlier type; otherwise dot 3, heart 3, circle flare 1,
			// heart flare 1.
			int num = (int)(Math.random() * 12);
			switch (num) {
			case 0:
			case 5:
			case 6:
				mEffectType = Const.EFFECT_TYPE_CIRCLE; // ドット
				break;
			case 1:
				mEffectType = Const.EFFECT_TYPE_CIRCLEFLARE; // 円フレア
				break;
			case 2:
			case 3:
			case 7:
				mEffectType = Const.EFFECT_TYPE_NORMALHEART; // ハート
				break;		
			case 4:
				mEffectType = Const.EFFECT_TYPE_HEARTFLARE; // ハートフレア
				break;						
			}
		} else if (mOptionEffectStars && mOptionEffectHearts) {
			// Outcomes 8-11 of 12 keep the earlier type; otherwise sharp star 3, heart 3, hex star
			// 1, heart flare 1.
			int num = (int)(Math.random() * 12);
			switch (num) {
			case 0:
			case 5:
			case 6:
				mEffectType = Const.EFFECT_TYPE_SHARPSTAR; // シャープの星
				break;
			case 1:
				mEffectType = Const.EFFECT_TYPE_HEXSTAR; // 六芒星				
				break;
			case 2:
			case 3:
			case 7:
				mEffectType = Const.EFFECT_TYPE_NORMALHEART; // ハート
				break;		
			case 4:
				mEffectType = Const.EFFECT_TYPE_HEARTFLARE; // ハートフレア
				break;									
			}	
		} else if (mOptionEffectDots) {
			// Outcomes 5 and 6 of 7 keep the earlier type; otherwise dot 4 times in 7 and circle
			// flare once.
			int num = (int)(Math.random() * 7);		
			switch (num) {
			case 0:
			case 1:
			case 3:
			case 4:
				mEffectType = Const.EFFECT_TYPE_CIRCLE; // ドット
				break;
			case 2:
				mEffectType = Const.EFFECT_TYPE_CIRCLEFLARE; // 円フレア
				break;									
			}	
		} else if (mOptionEffectStars) {
			// Half the time the earlier type stays; otherwise sharp star or hex star, a quarter
			// each.
			int num = (int)(Math.random() * 4);		
			switch (num) {
			case 0:
				mEffectType = Const.EFFECT_TYPE_SHARPSTAR; // シャープの星
				break;
			case 1:
				mEffectType = Const.EFFECT_TYPE_HEXSTAR; // 六芒星				
				break;								
			}
		} else if (mOptionEffectHearts) {
			// Outcomes 4 and 5 of 6 keep the earlier type; otherwise heart 3 times in 6 and heart
			// flare once.
			int num = (int)(Math.random() * 6);
			switch (num) {
			case 0:
			case 1:
			case 2:
				mEffectType = Const.EFFECT_TYPE_NORMALHEART; // ハート
				break;		
			case 3:
				mEffectType = Const.EFFECT_TYPE_HEARTFLARE; // ハートフレア
				break;						
			}		
		}

		if (mOptionEffectMessage) {
			// One draw in four replaces whatever shape was chosen with the text message, since
			// this runs after all the shape picks.
			int num = (int)(Math.random() * 4);
			switch (num) {
			case 1:
				mEffectType = Const.EFFECT_TYPE_MESSAGE; // メッセージ表示
				break;									
			}			
		}
		
		if (mEffectType == Const.EFFECT_TYPE_THUNDER) { //特殊な処理 Thunder
			// A bolt fades ten times faster: vAlpha 40 becomes 400, so alpha drops below zero on
			// its first move.
			mVAlpha = vAlpha * 10;
		}
		if (mEffectType == Const.EFFECT_TYPE_RAIN && Math.abs(mVY) < 1) { //特殊な処理 RainDrop
			// A near-still drop is sped up: mVY 0.3 becomes 3. Only |mVY| below 1 is scaled, and
			// the sign stays.
			mVY = mVY * 10;
		}
		mEffectText = effectText;
		// mPrefs must be stored before getEffectColor, because the custom colour branch reads it.
		mPrefs = prefs;
		mEffectColor = getEffectColor(effectColor);
 
		// Read again because the orientation may have changed since the constructor ran, and the
		// edge checks in drawEffect use these sizes.
		windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
	}

	public void setAzimuthPitch(float azimuth, float pitch) {
		mCurAzimuth = azimuth;
		mCurPitch = pitch;
	}

	/**
	 * Returns an opaque colour for a colour setting, drawing random channels where the setting
	 * allows. A value that matches no case leaves all channels at 0 and yields black.
	 */
	private int getEffectColor(int effect_color) {
		int red = 0;
		int green = 0;
		int blue = 0;
		int r = 0;
		switch(effect_color) {
			case Const.EFFECT_COLOR_COLORFUL: //ランダム
				// Each channel falls in 0..254.
				red = (int)(Math.random() * 255);
				green = (int)(Math.random() * 255);
				blue = (int)(Math.random() * 255);
				break;
			case Const.EFFECT_COLOR_PINK: //ピンクっぽい色
				red = 255;
				// Red is 255, green 0..229 and blue 226..255.
				green = (int)(Math.random() * 230);
				blue = 255 - (int)(Math.random() * 30);
				break;
			case Const.EFFECT_COLOR_BLUE: //ブルーっぽい色
				red = (int)(Math.random() * 250);
				green = 255;
				blue = 255;
				break;
			case Const.EFFECT_COLOR_YELLOW: //黄色っぽい色
				red = 255;
				green = 255;
				blue = (int)(Math.random() * 250);
				break;
			case Const.EFFECT_COLOR_WHITE: //クールホワイト
				red = 255;
				green = 255;
				blue = 255;
				break;
			case Const.EFFECT_COLOR_GREEN: //青緑っぽい色
				// Blue is 100..154 and green is 100 above it (200..254), with red 0..54.
				red = (int)(Math.random() * 55);
				blue = (int)(Math.random() * 55) + 100;
				green = blue + 100;
				break;
			case Const.EFFECT_COLOR_GOLD: //ウォームホワイト2
				// One offset r in 0..24 moves all three channels together: red 230..254, green
				// 190..214, blue 90..114.
				r = (int)(Math.random() * 25);
				red = r + 230;
				green = r + 190;
				blue = r + 90;
				break;	
			case Const.EFFECT_COLOR_TRICOLOUR: { //三色
				int trico = (int)(Math.random() * 3);
				switch (trico) {
				case 0: //ピンク
					red = 233;
					green = 83;
					blue = 136;
					break;
				case 1: //白
					red = 255;
					green = 255;
					blue = 255;
					break;
				case 2: //青
					red = 0;
					green = 104;
					blue = 183;
					break;
				}
				break;
			}
			case Const.EFFECT_COLOR_PURPLE: //紫っぽい色
				// A shared offset r in 0..119 gives red 120..239 and blue 130..249, with no green.
				r = (int)(Math.random() * 120);
				red = r + 120;
				green = 0;
				blue = r + 130;
				break;
			case Const.EFFECT_COLOR_RAINBOW: { //レインボー色
				// The array's entries are read in red, blue, green order.
				int[] rainbowColor = Const.getRainbowColor();
				red = rainbowColor[0];
				blue = rainbowColor[1];
				green = rainbowColor[2];
				break;
			}
			case Const.EFFECT_COLOR_CUSTOMIZE: //カスタムカラー
				// Returns directly, skipping the Color.rgb call below.
				return getCustomColors();
		}

		return Color.rgb(red, green, blue);
	}
	
	/**
	 * The colour a setting gives, read with the given preferences; the clock widgets take it when
	 * their own colour is off.
	 */
	int getEffectColor(int effect_color, SharedPreferences prefs) {
		// The given preferences stay stored, and a live effect then reads them on its following
		// frames.
		mPrefs = prefs;
		return getEffectColor(effect_color);
	}

	/**
	 * Chooses uniformly among the first custom colour and whichever of the other three are set.
	 * The first slot falls back to white when missing or unset.
	 */
	private int getCustomColors() {
		int color1 = mPrefs.getInt("key_customcolor_effect", Color.WHITE);
		int color2 = mPrefs.getInt("key_customcolor_effect2", Const.UNSET_COLOR_CODE);
		int color3 = mPrefs.getInt("key_customcolor_effect3", Const.UNSET_COLOR_CODE);
		int color4 = mPrefs.getInt("key_customcolor_effect4", Const.UNSET_COLOR_CODE);
		if (color1 == Const.UNSET_COLOR_CODE) {
			color1 = Color.WHITE;
		}
		// The seven branches cover every mix of set slots among the last three. When none is set,
		// the first colour is returned as is.
		if (color2 != Const.UNSET_COLOR_CODE && color3 != Const.UNSET_COLOR_CODE && color4 != Const.UNSET_COLOR_CODE) {
			int num = (int)(Math.random() * 4);
			switch(num) {
			case 0:
				break;
			case 1:
				color1 = color2;
				break;
			case 2:
				color1 = color3;
				break;
			case 3:
				color1 = color4;
				break;
			}
			
		} else if (color2 != Const.UNSET_COLOR_CODE &&  color3 == Const.UNSET_COLOR_CODE && color4 == Const.UNSET_COLOR_CODE) {
			int num = (int)(Math.random() * 2);
			switch(num) {
			case 0:
				break;
			case 1:
				color1 = color2;
				break;
			}	
		} else if (color2 == Const.UNSET_COLOR_CODE && color3 != Const.UNSET_COLOR_CODE && color4 == Const.UNSET_COLOR_CODE) {
			int num = (int)(Math.random() * 2);
			switch(num) {
			case 0:
				break;
			case 1:
				color1 = color3;
				break;
			}	
		} else if (color2 == Const.UNSET_COLOR_CODE &&  color3 == Const.UNSET_COLOR_CODE && color4 != Const.UNSET_COLOR_CODE) {
			int num = (int)(Math.random() * 2);
			switch(num) {
			case 0:
				break;
			case 1:
				color1 = color4;
				break;
			}	
		} else if (color2 != Const.UNSET_COLOR_CODE && color3 != Const.UNSET_COLOR_CODE && color4 == Const.UNSET_COLOR_CODE) {
			int num = (int)(Math.random() * 3);
			switch(num) {
			case 0:
				break;
			case 1:
				color1 = color2;
				break;
			case 2:
				color1 = color3;
				break;
			}		
		} else if (color2 != Const.UNSET_COLOR_CODE && color3 == Const.UNSET_COLOR_CODE && color4 != Const.UNSET_COLOR_CODE) {
			// Example with slots 2 and 4 set: num 0 keeps the first colour, 1 takes slot 2 and 2
			// takes slot 4, a third each.
			int num = (int)(Math.random() * 3);
			switch(num) {
			case 0:
				break;
			case 1:
				color1 = color2;
				break;
			case 2:
				color1 = color4;
				break;
			}				
		} else if (color2 == Const.UNSET_COLOR_CODE && color3 != Const.UNSET_COLOR_CODE && color4 != Const.UNSET_COLOR_CODE) {
			int num = (int)(Math.random() * 3);
			switch(num) {
			case 0:
				break;
			case 1:
				color1 = color3;
				break;
			case 2:
				color1 = color4;
				break;
			}				
		}
		return color1;
	}

	/**
	 * Advances by 0.5 per frame and drives the flare rings' angle and radius. Starting near 0.5,
	 * it passes 60 after about 120 frames.
	 */
	private float mCirclesTerm = 1;

	/**
	 * Draws the current shape, then moves and fades it. mPrefs is read only inside the mEffecting
	 * block, and that flag is set only by setValues, which also stores mPrefs.
	 */
	public void drawEffect(Canvas canvas) {
		if (mEffecting) {
			mPaint.setTypeface(Typeface.SERIF);
			mPaint.setColor(mEffectColor);
			mPaint.setAntiAlias(true);
			// With blinking off the shape is drawn fully opaque, though mAlpha still counts down
			// and can still end the effect.
			if (mPrefs.getBoolean("key_effect_blinking", true)) {
				mPaint.setAlpha(mAlpha);				
			} else {
				mPaint.setAlpha(255);									
			}
			
			mCirclesTerm +=0.5;
			if (mCirclesTerm > 60) {
				// Forces the fade count to its limit, so the next time alpha drops below zero the
				// effect ends instead of restarting.
				mEffectCount = mMaxEffectShowCount;
				mCirclesTerm = 1;
			}
			
			switch(mEffectType) {
			case Const.EFFECT_TYPE_SUNNY:
				drawTwinkleStar(canvas, mPaint);
				break;
			case Const.EFFECT_TYPE_CLOUD:
				drawCloudEffect(canvas, mPaint);
				break;
			case Const.EFFECT_TYPE_RAIN:
				drawRainDrop(canvas, mPaint);
				break;
			case Const.EFFECT_TYPE_SNOW:
				// Snow is drawn as an asterisk glyph sized at three times mSize.
				mPaint.setTextSize(mSize * 3);
				mPaint.setTypeface(Typeface.SERIF);
				canvas.drawText("*", mPosX + mDist, mPosY + mDist, mPaint); //とりあえずの星の代わりの文字
				break;
			case Const.EFFECT_TYPE_THUNDER:
				drawThunder(canvas, mPaint);
				break;			
			case Const.EFFECT_TYPE_SUNNY_NIGHT:
				drawNormalStar(canvas, mPaint);
				break;
			case Const.EFFECT_TYPE_HEXSTAR:
				drawHexStar(canvas, mPaint);
				break;
			case Const.EFFECT_TYPE_CIRCLEFLARE:
				drawCircleFlare(canvas, mPaint);
				break;	
			case Const.EFFECT_TYPE_SHARPSTAR:
				drawSharpStar(canvas, mPaint);
				break;
			case Const.EFFECT_TYPE_CIRCLE:
				drawCircle(canvas, mPaint);
				break;
			case Const.EFFECT_TYPE_HEARTFLARE:
				drawHeartFlare(canvas, mPaint);
				break;													
			case Const.EFFECT_TYPE_NORMALHEART:
				drawNormalHeart(canvas, mPaint);
				break;	
			case Const.EFFECT_TYPE_MESSAGE:
				drawMessage(canvas, mPaint);
				break;					
			}
			
			moveEffect();
			// Clears typeface, colour, alpha and antialiasing, which is why they are set again at
			// the top of each frame.
			mPaint.reset();
		}
		
		// エフェクトの表示限界領域 
		if (mDisplayHeight < mPosY) mEffecting = false; //下limit
		// These checks, together with the bottom check just above, run even while idle. A shape
		// whose position is more than mSize past the top or left edge, or past the right or bottom
		// edge, stops being drawn.
		if (-mSize > mPosY) mEffecting = false; //上limit
		if (mDisplayWidth < mPosX) mEffecting = false; //右limit
		if (-mSize > mPosX) mEffecting = false; //左limit
	}

	/**
	 * Moves by one velocity step and fades by mVAlpha. A direction other than down or up leaves
	 * the position unchanged but still fades.
	 */
	public void moveEffect() {
		if (mEffectDirection == Const.EFFECT_DIRECTION_DOWN) { // ダウン
			mPosY += mVY;
			mPosX += mVX;
		} else if (mEffectDirection == Const.EFFECT_DIRECTION_UP) { // アップ
			mPosY -= mVY;
			mPosX -= mVX;
		}

		mAlpha -= mVAlpha;
		if (mAlpha < 0) {
			if (mEffectCount < mMaxEffectShowCount) { // エフェクトの繰り返し回数
				// Each restart begins dimmer: count 0 gives 255, 1 gives 220 and 2 gives 185. With
				// vAlpha 40, the first pass goes 255, 215 … 15, then -25 and restarts.
				mAlpha = 255 - mEffectCount * 35; // 255/7
				mEffectCount++;
			} else {
				mEffecting = false;
			}
		}
	}

	/**
	 * Moves by tilt instead of the direction setting: x against the azimuth and y with the pitch,
	 * each at half the velocity. The fade uses a fixed limit of 10 restarts rather than
	 * mMaxEffectShowCount.
	 */
	public void doEffectWithOrientation() {
		mPosX += mVX * mCurAzimuth * -1 * 0.5;
		mPosY += mVY * mCurPitch * 0.5;
		mAlpha -= mVAlpha;
		if (mAlpha < 0) {
			if (mEffectCount < 10) { // エフェクトの繰り返し回数
				mAlpha = 255 - mEffectCount * 35; // 255/7
				mEffectCount++;
			} else {
				mEffecting = false;
			}
		}
	}
	
	//文字列を表示させる
	public void drawMessage(Canvas canvas, Paint paint) {
		// The text is drawn at twice mSize.
		paint.setTextSize(mSize * 2);
		paint.setTypeface(Typeface.SERIF);		
		String[] textSet = mEffectText.split("\n"); 	

		// A horizontal baseline mSize above the offset position, as long as the character count
		// times the text size, for the single-line case.
		mPath.moveTo(mPosX + mDist, mPosY + mDist - mSize);
		mPath.lineTo(mPosX + mDist + mEffectText.length() * paint.getTextSize(), mPosY + mDist - mSize);					
		mPath.close();
		if (textSet.length > 1) {
			for (int i = 0; i < textSet.length; i++) {
				// Line i sits (i+1) text heights below the offset position, shifted left by a
				// quarter of the whole text's length times the text size, newlines included.
				canvas.drawText(textSet[i], mPosX + mDist - mEffectText.length() * paint.getTextSize() / 4, paint.getTextSize() * (i + 1) + (mPosY + mDist), paint);
			}
		} else {
			// With no newline the text follows the baseline path; in the multi-line case the path
			// is built but only reset.
			canvas.drawTextOnPath(mEffectText, mPath, 0, 0, paint);
		}
		mPath.reset();		
	}
	
	//雲を表示させる
	public void drawCloudSimple(Canvas canvas, Paint paint) {	
		// Coordinates are in units of mSize/6: three curves outline part of a puffy shape, and
		// close() joins the end back to the start.
		mPath.moveTo(mPosX + mDist - 4f * mSize/6, mPosY + mDist - mSize - 5.81f * mSize/6);
		mPath.rCubicTo(-5.706f * mSize/6, -1.854f * mSize/6, -3.234f * mSize/6, -9.462f * mSize/6, 2.472f * mSize/6, -7.608f * mSize/6);
		mPath.rCubicTo(0, -6 * mSize/6, (float)8*mSize/6, -6 * mSize/6, (float)8 * mSize/6, 0*mSize/6);
		mPath.rCubicTo(5.706f * mSize/6, -1.854f * mSize/6, 8.178f * mSize/6, 5.754f * mSize/6, 2.472f * mSize/6, 7.608f * mSize/6);
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();		
	}	
	//雲を表示させる
	public void drawCloudComplex(Canvas canvas, Paint paint) {
		// Four curves in mSize/6 units, transformed by mMatrix when mRolling is set, then closed
		// and filled.
		mPath.moveTo(mPosX + mDist, mPosY + mDist - mSize);
		mPath.rCubicTo(-5f * mSize/6, -2f * mSize/6, 0*mSize/6, -10f*mSize/6, 7f*mSize/6, 0*mSize/6);
		mPath.rCubicTo(-10f * mSize/6, -7f * mSize/6, -2f * mSize/6, -12f*mSize/6, 0*mSize/6, -7f*mSize/6);
		mPath.rCubicTo(2f * mSize/6, -5f * mSize/6, 10f*mSize/6, 0*mSize/6, 0*mSize/6, 7f*mSize/6);
		mPath.rCubicTo(7f * mSize/6, -10f * mSize/6, 12f*mSize/6, -2f*mSize/6, 7f*mSize/6, 0.0f*mSize/6);
		if (mRolling){
			mPath.transform(mMatrix);
		}
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	/**
	 * The first three curves match drawCloudSimple; the next three mirror them, each offset
	 * negated, to finish a closed, symmetric six-lobe outline.
	 */
	public void drawCloud(Canvas canvas, Paint paint) {
		mPath.moveTo(mPosX + mDist - 4f * mSize/6, mPosY + mDist - mSize - 5.81f * mSize/6);
		mPath.rCubicTo(-5.706f * mSize/6, -1.854f * mSize/6, -3.234f * mSize/6, -9.462f * mSize/6, 2.472f * mSize/6, -7.608f * mSize/6);
		mPath.rCubicTo(0, -6 * mSize/6, (float)8*mSize/6, -6 * mSize/6, (float)8 * mSize/6, 0*mSize/6);
		mPath.rCubicTo(5.706f * mSize/6, -1.854f * mSize/6, 8.178f * mSize/6, 5.754f * mSize/6, 2.472f * mSize/6, 7.608f * mSize/6);
		mPath.rCubicTo(5.706f * mSize/6, 1.854f * mSize/6, 3.234f * mSize/6, 9.462f * mSize/6, -2.472f * mSize/6, 7.608f * mSize/6);
		mPath.rCubicTo(0, 6 * mSize/6, -(float)8*mSize/6, 6 * mSize/6, -(float)8 * mSize/6, 0*mSize/6);
		mPath.rCubicTo(-5.706f * mSize/6, 1.854f * mSize/6, -8.178f * mSize/6, -5.754f * mSize/6, -2.472f * mSize/6, -7.608f * mSize/6);
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();		
	}
	
	public void drawCloudTest(Canvas canvas, Paint paint) {
		mPath.moveTo(mPosX + mDist - 4f * mSize/6, mPosY + mDist - mSize - 5.81f * mSize/6);
		// This second moveTo replaces the start point above. Here x uses mSize/6 units and y
		// mSize/20, so the outline is flatter than drawCloudComplex.
		mPath.moveTo(mPosX + mDist, mPosY + mDist - mSize);
		mPath.rCubicTo(-5f * mSize/6, -2f * mSize/20, 0*mSize/6, -10f*mSize/20, 7f*mSize/6, 0*mSize/20);
		mPath.rCubicTo(-10f * mSize/6, -7f * mSize/20, -2f * mSize/6, -12f*mSize/20, 0*mSize/6, -7f*mSize/20);
		mPath.rCubicTo(2f * mSize/6, -5f * mSize/20, 10f*mSize/6, 0*mSize/20, 0*mSize/6, 7f*mSize/20);
		mPath.rCubicTo(7f * mSize/6, -10f * mSize/20, 12f*mSize/6, -2f*mSize/20, 7f*mSize/6, 0.0f*mSize/20);
		mPath.rCubicTo(10f * mSize/6, 7f * mSize/20, -2f * mSize/6, 12f*mSize/20, 0*mSize/6, 7f*mSize/20);
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();		
	}
	
	private void drawRainDrop(Canvas canvas, Paint paint) {
		float centerX = mPosX + mDist;
		float centerY = mPosY + mDist;
		mPath.moveTo(centerX, centerY);
		// A single curve leaves the centre and returns to it, with both control points 1.5*mSize
		// below and ±0.875*mSize aside. The result is a drop pointing up; mSize 8 puts the
		// controls at (±7, +12).
		mPath.rCubicTo(3.5f * mSize / 4, 6f * mSize / 4, -3.5f * mSize / 4, 6f * mSize / 4, 0 * mSize / 4, 0 * mSize / 4);
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	
	private void drawThunder(Canvas canvas, Paint paint) {
		float centerX = mPosX + mDist;
		float centerY = mPosY + mDist;
		mPath.moveTo(centerX, centerY);
		// Int division shapes the bolt. mSize 10 gives points (cx,cy), (cx-5,cy+10), (cx-1,cy+10),
		// (cx-6,cy+25), (cx+5,cy+10), (cx+1,cy+10), (cx+10,cy), then back to the start.
		mPath.lineTo(centerX - mSize / 2, mSize + centerY);
		mPath.lineTo(centerX - mSize / 6, mSize + centerY);
		mPath.lineTo(centerX - mSize / 3 * 2, mSize*5/2 + centerY);
		mPath.lineTo(mSize / 2 + centerX, mSize + centerY);
		mPath.lineTo(mSize / 6 + centerX, mSize + centerY);
		mPath.lineTo(mSize + centerX, centerY);
		mPath.lineTo(centerX, centerY);

		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	
	private void drawTwinkleStar(Canvas canvas, Paint paint) {
		// The top tip sits 2.5*mSize above the offset position, with mSize*6/4 computed in ints.
		mPath.moveTo(mPosX + mDist, mPosY + mDist - mSize - mSize * 6/4);
		// Four curves step ±mSize in x and y through the right, bottom and left tips and back to
		// the top. Their controls hug the centre, so the sides bend inward into a four-pointed
		// sparkle.
		mPath.rCubicTo(0, 5.5f*mSize/6, 0.5f*mSize/6, 6*mSize/6, 6*mSize/6, 6*mSize/6);
		mPath.rCubicTo(-5*mSize/6, 0, -6*mSize/6, 0.5f*mSize/6, -6*mSize/6, 6*mSize/6);
		mPath.rCubicTo(0*mSize/6, -5.5f*mSize/6, -0.5f*mSize/6, -6*mSize/6,  -6*mSize/6, -6*mSize/6);
		mPath.rCubicTo(5*mSize/6, 0*mSize/6, 6*mSize/6, -0.5f*mSize/6, 6*mSize/6, -6*mSize/6);
		if (mRolling){
			mPath.transform(mMatrix);
		}
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	
	/**
	 * Overlays an upward and a downward triangle of circumradius mSize around the offset position
	 * to form a six-pointed star. The lower one goes in mPath2 so both can be filled separately.
	 */
	public void drawHexStar(Canvas canvas, Paint paint) {	
		float r = mSize; //頂点までの長さ
		float rad60 = (float)Math.PI / 3f; // 60度
		// Each triangle's base: r = 20 gives halfWidth ≈ 17.32 and baseOffset = 10.
		double halfWidth = r * Math.sin(rad60);
		double baseOffset = r * Math.cos(rad60);

		mPath.moveTo(mPosX + mDist, mPosY + mDist - r);
		mPath.lineTo(mPosX + mDist - (float)halfWidth, mPosY + mDist + (float)baseOffset);
		mPath.lineTo(mPosX + mDist + (float)halfWidth, mPosY + mDist + (float)baseOffset);
		mPath.lineTo(mPosX + mDist, mPosY + mDist - r);
		mPath.close();		
		//下側の星
		mPath2.moveTo(mPosX + mDist, mPosY + mDist + r);
		mPath2.lineTo(mPosX + mDist - (float)halfWidth, mPosY + mDist - (float)baseOffset);
		mPath2.lineTo(mPosX + mDist + (float)halfWidth, mPosY + mDist - (float)baseOffset);
		mPath2.lineTo(mPosX + mDist, mPosY + mDist + r);
		mPath2.close();	
		if (mRolling){
			mPath.transform(mMatrix);
			mPath2.transform(mMatrix);
		}
		canvas.drawPath(mPath, paint);
		canvas.drawPath(mPath2, paint);
		mPath.reset();
		mPath2.reset();
	}
	
	private void drawSharpStar(Canvas canvas, Paint paint) {
		float centerX = mPosX + mDist;
		float centerY = mPosY + mDist;
		// Outer tips lie at radius mSize every 72 degrees, clockwise from straight up; y is
		// subtracted because screen y grows downward.
		float rad = (float) Math.PI * 2/5;
		float x0 = (float)(mSize * Math.sin(rad * 0));
		float x1 = (float)(mSize * Math.sin(rad * 1));
		float x2 = (float)(mSize * Math.sin(rad * 2));
		float x3 = (float)(mSize * Math.sin(rad * 3));
		float x4 = (float)(mSize * Math.sin(rad * 4));
		float y0 = (float)(mSize * Math.cos(rad * 0));
		float y1 = (float)(mSize * Math.cos(rad * 1));
		float y2 = (float)(mSize * Math.cos(rad * 2));
		float y3 = (float)(mSize * Math.cos(rad * 3));
		float y4 = (float)(mSize * Math.cos(rad * 4));	
		
		mPath.moveTo(centerX+x0, centerY-y0);
		// Each inner point reuses another tip's offsets with y not negated, which reflects it
		// through the centre onto the half-step angle. x2,y2 land at 36 degrees, between tips 0
		// and 72, and at a third of the radius they make the points sharp.
		mPath.lineTo(centerX+x2/3, centerY+y2/3);	
		mPath.lineTo(centerX+x1, centerY-y1);
		mPath.lineTo(centerX+x1/3, centerY+y1/3);
		mPath.lineTo(centerX+x2, centerY-y2);
		mPath.lineTo(centerX+x0/3, centerY+y0/3);
		mPath.lineTo(centerX+x3, centerY-y3);
		mPath.lineTo(centerX+x4/3, centerY+y4/3);
		mPath.lineTo(centerX+x4, centerY-y4);
		mPath.lineTo(centerX+x3/3, centerY+y3/3);
		if (mRolling){
			mPath.transform(mMatrix);
		}
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	
	/**
	 * Twelve dots, since deg advances 5 at a time across a span of 60 and π/30 turns 60 units into
	 * a full circle, 30 degrees apart. The ring's radius, mSize/3 in ints plus half of
	 * mCirclesTerm, widens and turns each frame.
	 */
	private void drawCircleFlare(Canvas canvas, Paint paint) {
		// 0.10471975511965977 = π/30
		for (float deg = mCirclesTerm; deg < 60 + mCirclesTerm; deg += 5) {
			float circleX = (mSize/3 + mCirclesTerm/2) * (float)Math.cos(deg * 0.10471975511965977);								
			float circleY = -(mSize/3+ mCirclesTerm/2) * (float)Math.sin(deg * 0.10471975511965977);
			canvas.drawCircle(mPosX + circleX, mPosY + circleY, mSize * 0.15f, paint);
		}	
	}
	
	private void drawHeartFlare(Canvas canvas, Paint paint) {
		// 0.10471975511965977 = π/30
		for (float deg = mCirclesTerm; deg < 60 + mCirclesTerm; deg += 5) {
			// Same ring as the circle flare but with radius mSize/2 plus half of mCirclesTerm,
			// centred on the raw position without mDist.
			float circleX = (mSize/2 + mCirclesTerm / 2) * (float)Math.cos(deg * 0.10471975511965977);								
			float circleY = -(mSize/2 + mCirclesTerm / 2) * (float)Math.sin(deg * 0.10471975511965977);
			// Each heart is 0.35*mSize tall, since drawHeart's outline spans 7 of its size units.
			drawHeart(canvas, paint, circleX+mPosX, circleY+mPosY, mSize * 0.05f);
		}			
	}
	
	/**
	 * The first curve swings right from the top notch down to the tip 7*size below; the second
	 * swings left back up to the notch.
	 */
	public void drawHeart(Canvas canvas, Paint paint, float posX, float posY, float size) {
		mPath.moveTo(posX, posY);
		mPath.rCubicTo(2 * size, -5 * size, 10 * size, 0*size, 0, 7*size);
		mPath.rCubicTo(-10 * size, -7 * size, -2 * size, -12*size, 0, -7 * size);
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	
	private void drawNormalStar(Canvas canvas, Paint paint) {
		float centerX = mPosX + mDist;
		// Same five tips as drawSharpStar but raised by mSize, with inner points at half the
		// radius, so the arms are wider.
		float centerY = mPosY + mDist - mSize;
		float rad = (float) Math.PI * 2/5;
		float x0 = (float)(mSize * Math.sin(rad * 0));
		float x1 = (float)(mSize * Math.sin(rad * 1));
		float x2 = (float)(mSize * Math.sin(rad * 2));
		float x3 = (float)(mSize * Math.sin(rad * 3));
		float x4 = (float)(mSize * Math.sin(rad * 4));
		float y0 = (float)(mSize * Math.cos(rad * 0));
		float y1 = (float)(mSize * Math.cos(rad * 1));
		float y2 = (float)(mSize * Math.cos(rad * 2));
		float y3 = (float)(mSize * Math.cos(rad * 3));
		float y4 = (float)(mSize * Math.cos(rad * 4));
		
		mPath.moveTo(centerX+x0, centerY-y0);
		mPath.lineTo(centerX+x2/2, centerY+y2/2);	
		mPath.lineTo(centerX+x1, centerY-y1);
		mPath.lineTo(centerX+x1/2, centerY+y1/2);
		mPath.lineTo(centerX+x2, centerY-y2);
		mPath.lineTo(centerX+x0/2, centerY+y0/2);
		mPath.lineTo(centerX+x3, centerY-y3);
		mPath.lineTo(centerX+x4/2, centerY+y4/2);
		mPath.lineTo(centerX+x4, centerY-y4);
		mPath.lineTo(centerX+x3/2, centerY+y3/2);
		if (mRolling){
			mPath.transform(mMatrix);
		}
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	
	private void drawCircle(Canvas canvas, Paint paint) {
		// mSize / 5 is int division: mSize 7 gives radius 4, not 5.6.
		canvas.drawCircle(mPosX, mPosY, mSize / 5 * 4, paint);
 	}

	/**
	 * Same outline as drawHeart at a size unit of mSize/5, about 1.4*mSize tall, placed at the
	 * offset position.
	 */
	public void drawNormalHeart(Canvas canvas, Paint paint) {
		mPath.moveTo(mPosX + mDist, mPosY + mDist);
		mPath.rCubicTo(2f*mSize/5, -5f*mSize/5, 10f*mSize/5, 0, 0, 7f*mSize/5);
		mPath.rCubicTo(-10f*mSize/5, -7f*mSize/5, -2f*mSize/5, -12f*mSize/5, 0, -7f*mSize/5);
		if (mRolling){
			mPath.transform(mMatrix);
		}
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}
	
	private void drawCloudEffect(Canvas canvas, Paint paint) {
		// Curves in mSize/7 units: two bumps along the top, a curl down the right, two bumps back
		// along the bottom and a curl up the left.
		mPath.moveTo(mPosX + mDist - 2f * mSize / 7, mPosY + mDist - mSize - 2f * mSize / 7);
		mPath.rCubicTo(-1f * mSize / 7, -4f * mSize / 7, 5f*mSize/7, -4f*mSize/7, 4f*mSize/7, 0*mSize/7);
		mPath.rCubicTo(-1f * mSize / 7, -4f * mSize / 7, 5f*mSize/7, -4f*mSize/7, 4f*mSize/7, 0*mSize/7);
		mPath.rCubicTo(3f * mSize / 7, -1f * mSize / 7, 3f*mSize/7, 4f*mSize/7, 0.0f*mSize/7, 3f * mSize / 7);
		mPath.rCubicTo(1f * mSize / 7, 4f * mSize / 7, -5f*mSize/7, 4f*mSize/7, -4f*mSize/7, 0*mSize/7);
		mPath.rCubicTo(1f * mSize / 7, 4f * mSize / 7, -5f*mSize/7, 4f*mSize/7, -4f*mSize/7, 0*mSize/7);			
		mPath.rCubicTo(-3f*mSize/7, 1f * mSize / 7, -3f*mSize/7, -4f*mSize/7, 0*mSize/7, -3f*mSize/7);
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();		
	}	
	
	/**
	 * Four curves in mSize/7 units starting mSize above the offset position; the last curve
	 * retraces the first, from the point the third one reaches.
	 */
	public void drawCurveHeart(Canvas canvas, Paint paint) {
		mPath.moveTo(mPosX + mDist, mPosY + mDist - mSize);
		mPath.rCubicTo(0*mSize/7, -8f*mSize/7, 10f*mSize/7, -8f*mSize/7, 10f*mSize/7, 0*mSize/7);
		mPath.rCubicTo(-1f*mSize/7, 6f*mSize/7, -6f*mSize/7, 4f*mSize/7, -10f*mSize/7, 10f*mSize/7);
		mPath.rCubicTo(-2f*mSize/7, -6f*mSize/7, -8f*mSize/7, -4f*mSize/7, -10f*mSize/7, -10f*mSize/7);
		mPath.rCubicTo(0*mSize/7, -8f*mSize/7, 10f*mSize/7, -8f*mSize/7, 10f*mSize/7, 0*mSize/7);
		if (mRolling) {
			mPath.transform(mMatrix);
		}
		mPath.close();
		canvas.drawPath(mPath, paint);
		mPath.reset();
	}	
	
	/**
	 * Overrides the colour picked in setValues until the next setValues call.
	 */
	public void setColor(int color) {
		mEffectColor = color;
	}

	public float getPosX() {
		return mPosX;
	}

	public float getPosY() {
		return mPosY;
	}

	/**
	 * Returns the velocity after the landscape swap, not necessarily the vx given to setValues.
	 */
	public float getVX() {
		return mVX;
	}

	public float getVY() {
		return mVY;
	}

	public int getAlpha() {
		return mAlpha;
	}

	public int getVAlpha() {
		return mVAlpha;
	}

	public int getSize() {
		return mSize;
	}

	public int getDist() {
		return mDist;
	}
}
