/*
 * Paints the live wallpaper's background layer in one of thirteen styles chosen by a numeric
 * preference: a plain colour, stripes, gradients, the system wallpaper, a user image, an
 * hour-dependent gradient, and repeating dot, heart and star patterns. The preference and
 * display-change methods set sizes and colours and raise mBgTypeChanged. The next drawBackground
 * call then paints a patterned style once into an offscreen bitmap larger than the screen and
 * clears the flag. Every later frame draws that bitmap at the horizontal offset passed to onSlide,
 * so the pattern pans with the home screen, while the hour gradient is rebuilt each frame from the
 * given calendar.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Calendar;

public class Background {
    /**
     * Selects the switch case in drawBackground. It is 0 until setBackgroundPreferences reads
     * key_background_type, whose default there is 5; a value outside 0 to 12 paints only the base
     * colour.
     */
    private int mBgType = 0;
    /**
     * Base fill painted under every style; setBgColor also copies it into the stripe background
     * and the gradient's top colour.
     */
    private int mBgColor;
    private int mBgColorStripe1;
    private int mBgColorStripe2;
    private int mBgColorGrad1;
    private int mBgColorGrad2;
    /**
     * Stroke width of the stripes and size unit of the dots, hearts and stars: a screen side
     * divided by (the integer preference + 2), e.g. 1080 / (30 + 2) = 33.75 px.
     */
    private float mStripeWidth;
    /**
     * Multiplies the stripe width to give the pattern pitch; at 2, a 33.75 px stripe repeats every
     * 67.5 px and leaves an equal gap.
     */
    private float mStripeSpacingRatio;
    private BitmapDrawable mWallpaper;
    private SharedPreferences mPrefs;
    private Context mContext;
    private float mDisplayWidth, mDisplayHeight, mDisplayMax, mDisplayMin;
    private WindowManager windowManager;
    private Display mDisplay;
    /**
     * System wallpaper bitmap taken once in the constructor and drawn by style 3; nothing else in
     * this class reassigns it.
     */
    private Bitmap mCurrentWallpaper;
    /**
     * Scratch path, reset at the start of every heart and star draw.
     */
    private Path mPath = new Path();
    private Paint mPaintStripe2;
    private Paint mPaintGrad;
    /**
     * Offscreen pattern cache, or the decoded user image in style 4; it is recycled before each
     * rebuild.
     */
    private Bitmap mBitmap;
    /**
     * Rebuild flag. It starts true so the first frame builds the cache, and style 0 and the cached
     * styles clear it once they have drawn.
     */
    private boolean mBgTypeChanged = true;
    private int mHourCurr = -1;
    private int mHourLast = -1;
    /**
     * Horizontal drawing offset; it starts at minus one screen width, the lowest value onSlide
     * allows.
     */
    private float mWallpaperStartX;
    /**
     * True when the user image could not be loaded, which makes style 4 retry on every frame.
     */
    private boolean mNoImage = false;
    /**
     * Display width sampled at the start of drawBackground and compared again at its end.
     */
    private float mCreateBitmapWidth;
    /**
     * Rotation matrix reused by drawNormalHeart.
     */
    private Matrix mMatrix = new Matrix();
    
    /**
     * Reads the display size, seeds default colours (black base, white stripes, a pink-to-white
     * gradient), derives the stripe metrics and takes the current system wallpaper; the type and
     * colours from preferences only apply once setBackgroundPreferences runs.
     */
    public Background(Context context,SharedPreferences prefs){
        mPrefs = prefs;
        mContext = context;
        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        // mDisplayMax and mDisplayMin hold the longer and shorter sides whatever the orientation;
        // style 7 sizes its lattice from the longer one.
        if(mDisplayWidth < mDisplayHeight){
            mDisplayMax = mDisplayHeight;
            mDisplayMin = mDisplayWidth;
        }else{
            mDisplayMax = mDisplayWidth;
            mDisplayMin = mDisplayHeight;
        }
        mBgColor = Color.BLACK;
        mBgColorStripe1 = mBgColor;
        mBgColorStripe2 = Color.WHITE;
        mBgColorGrad1 = Color.rgb(255,105,180); //HotPink (255,105,180)
        mBgColorGrad2 = Color.WHITE;
        mWallpaperStartX = mDisplayWidth * -1;
        try{
            // SharedPreferences.getInt throws ClassCastException when the stored value is not an
            // int, so the catch reads the string key instead. With the int key, 30 gives 32 stripe
            // widths across the screen.
            mStripeWidth = mDisplayWidth / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2f);
        }catch(Exception e){
            mStripeWidth = mDisplayWidth / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
        }
        // Float.parseFloat throws on a non-numeric string, and here that exception leaves the
        // constructor.
        mStripeSpacingRatio = Float.parseFloat(mPrefs.getString("key_background_stripe_ratio", "2"));
        mPaintStripe2 = new Paint();
        mPaintStripe2.setStrokeWidth(mStripeWidth);
        mPaintStripe2.setAntiAlias(true);
        mPaintGrad = new Paint();
        
        //this is draw type 3
        mWallpaper = (BitmapDrawable)(context.getWallpaper());
        // The BitmapDrawable cast above throws ClassCastException for any other drawable type; the
        // bitmap is kept for style 3.
        mCurrentWallpaper = mWallpaper.getBitmap(); 
    }

    /**
     * Paints one frame: it fills the base colour, then the chosen style. A cached style repaints
     * its bitmap only while mBgTypeChanged is set and otherwise just draws it at mWallpaperStartX,
     * so sliding costs one bitmap draw per frame.
     */
    public void drawBackground(Canvas canvas,Calendar calendar){
        // If surfaceChanged or setOrientation alters the width while this frame draws, the check
        // after the switch raises the flag again so the next frame rebuilds at the new size.
        mCreateBitmapWidth = mDisplayWidth;
        canvas.drawColor(mBgColor);
        switch(mBgType){
        // no background
        case 0: // background type : no background
            canvas.drawColor(mBgColor);
            // Style 0 keeps no cache; clearing the flag here stops the collection hints on later
            // frames.
            if (mBgTypeChanged == true) {
                System.gc();
                System.gc();
                mBgTypeChanged = false;
            }
            break;
        case 1: // background type : stripe mat
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                // The cache is 2.5 screen widths by 1.2 heights in RGB_565, two bytes a pixel with
                // no alpha: 2700 × 2304 × 2 ≈ 12.4 MB on a 1080 × 1920 screen. The stripes cover
                // only x 0 to 2 widths and y up to one height.
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                // stripe2
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                // Line x positions step by width × ratio: 0, 67.5, 135 … up to 2160 on a 1080 px
                // screen with the defaults. Each stroke is centred on its x, so the first stripe
                // is half cut off at the left edge.
                for (float i = 0; i <= mDisplayWidth * 2f; i+= mStripeWidth * mStripeSpacingRatio) {
                    c.drawLine(i, 0, i, mDisplayHeight, mPaintStripe2);
                }
                mBgTypeChanged = false;
            }
            // With mWallpaperStartX at its lowest, -1080, screen column 0 shows bitmap column 1080
            // and the right edge shows column 2160, where the drawn stripes end.
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;
        case 2: // background type : 2step gradient
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                // A vertical gradient runs from mBgColorGrad1 at the top to mBgColorGrad2 at one
                // screen height, over a rect two widths wide.
                Shader sh1 = new LinearGradient(0 , 0 , 0 , mDisplayHeight, mBgColorGrad1, mBgColorGrad2, Shader.TileMode.CLAMP);
                mPaintGrad.setShader(sh1);
                c.drawRect(0 , 0 , mDisplayWidth * 2f , mDisplayHeight , mPaintGrad);
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break; 
        case 3: // background type : wallpaper
            canvas.drawColor(mBgColor);
            try{
                // Draws the wallpaper captured in the constructor directly, with no cache; any
                // exception is logged and leaves only the base colour showing.
                canvas.drawBitmap(mCurrentWallpaper,mWallpaperStartX,0,null);
            }catch(Exception ex){
                Const.Log("Background case 3", "ex="+ex.toString());
            }
            break;
        case 4: // background type : user image
            canvas.drawColor(mBgColor);
            // The decoded image takes the place of the pattern cache in mBitmap and is drawn at
            // the slide offset like the patterns.
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                ContentResolver conReslv = mContext.getContentResolver();
                try {
                    // BitmapFactory.decodeStream returns null rather than throwing when the data
                    // cannot be decoded, and that counts as no image too.
                    mBitmap = getBitmap(conReslv,Uri.parse(mPrefs.getString("key_background_image", "")));
                    mNoImage = mBitmap == null;
                }
                catch(Exception e) {
                    mNoImage = true;
                }
                // After a failure nothing is drawn from mBitmap, so any bitmap still referenced is
                // released.
                if(mNoImage && mBitmap != null) mBitmap.recycle();
                mBgTypeChanged = false;
            }
            // Without an image only the background colour shows, and the image is reread from
            // the content resolver on every frame.
            if(!mNoImage) canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            if(mNoImage){
                //retry loading the image
                setBgImage();
            }
            break;
        case 5: // background type : 24h gradient
            Shader sh2;
            // Style 5 keeps no cache and builds a new shader every frame from the hour, so the sky
            // changes on the hour without any preference change.
            mHourCurr = calendar.get(Calendar.HOUR_OF_DAY);
            if (mHourCurr >= 0 && mHourCurr < 6) { // after darkness
                sh2= new LinearGradient(0 , 0 , 0 , mDisplayHeight, Color.BLACK, Color.rgb(0,30,67), Shader.TileMode.CLAMP); //night 
            }
            else if (mHourCurr >= 6 && mHourCurr < 8) { // morning
                // Hours 6 and 7 take this three-colour gradient; with null positions the colours
                // are spaced evenly, so white sits at mid-screen.
                int[] colors={Color.rgb(30,144,255), Color.WHITE ,Color.rgb(240,128,128)};
                sh2= new LinearGradient(0 , 0 , 0 , mDisplayHeight, colors, null, Shader.TileMode.CLAMP);
            }
            else if (mHourCurr >= 6 && mHourCurr < 12) { // 6 - 12
                // Because the branch above already takes hours 6 and 7, this branch only sees
                // hours 8 to 11.
                sh2= new LinearGradient(0 , 0 , 0 , mDisplayHeight, Color.CYAN, Color.WHITE, Shader.TileMode.CLAMP); //morning 
            }
            else if (mHourCurr >= 12 && mHourCurr < 16) { // 12 - 16
                sh2= new LinearGradient(0 , 0 , 0 , mDisplayHeight, Color.CYAN, Color.WHITE, Shader.TileMode.CLAMP); // day 
            }
            else if (mHourCurr >= 16 && mHourCurr < 18) { // 16 - 18
                // e.g. HOUR_OF_DAY 17 lands here.
                sh2= new LinearGradient(0 , 0 , 0 , mDisplayHeight, Color.rgb(234,85,58) , Color.rgb(255,243,184), Shader.TileMode.CLAMP); // evening 
            }
            else if (mHourCurr >= 18 && mHourCurr < 24) { // 18 - 24
                sh2= new LinearGradient(0 , 0 , 0 , mDisplayHeight, Color.BLACK , Color.BLUE, Shader.TileMode.CLAMP); // night 
            }
            else {
                sh2= new LinearGradient(0 , 0 , 0 , mDisplayHeight, Color.CYAN, Color.WHITE, Shader.TileMode.CLAMP);
            }
            mPaintGrad.setShader(sh2);
            // The rect runs to 1.4 screen heights; below mDisplayHeight the CLAMP mode repeats the
            // gradient's end colour.
            canvas.drawRect(0 , 0 , mDisplayWidth , mDisplayHeight * 1.4f , mPaintGrad);
        break;
        case 6: // background type : stripe type mat
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                // stripe2
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                // Each line runs from (i, -w) to (i + w, h + w), one fixed slant, and reaches past
                // the cache's top and bottom. The first i depends on mWallpaperStartX when the
                // cache is built: -2160 on a 1080 px screen at the initial offset. The pitch is
                // 1.1 × width × ratio.
                for (float i = mWallpaperStartX - mDisplayWidth; i <= mDisplayWidth * 2f; i+= mStripeWidth * mStripeSpacingRatio * 1.1f) {
                    c.drawLine(i, -mDisplayWidth, i + mDisplayWidth, mDisplayHeight + mDisplayWidth, mPaintStripe2);
                }
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;
        case 7: // background type : square cross type mat
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                
                // stripe2 diagonal lines at 45 degrees
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                // Alpha 180 of 255 blends each stroke with what lies under it, so the crossings,
                // where two strokes overlap, show more of the stripe colour. A later setColor in
                // another style restores full alpha, because the colour carries its own.
                mPaintStripe2.setAlpha(180);
                for (float i = 0 - mDisplayMax; i <= mDisplayMax * 2f; i+= mStripeWidth * mStripeSpacingRatio * 1.5f) {
                    // Each line moves max + s/2 right and max + s/2 down, an exact 45°. The second
                    // loop mirrors it upward, and both start one long side to the left so the
                    // lattice covers the cache.
                    c.drawLine(i, -mStripeWidth / 2f, mDisplayMax + i + mStripeWidth / 2f, mDisplayMax + mStripeWidth / 2f, mPaintStripe2);
                }
                for (float i = 0 - mDisplayMax; i <= mDisplayMax * 2f; i+= mStripeWidth * mStripeSpacingRatio * 1.5f) {
                    c.drawLine(i, mDisplayMax + mStripeWidth / 2f, mDisplayMax + i + mStripeWidth / 2f, -mStripeWidth / 2f, mPaintStripe2);
                }
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;
        case 8: // background type : stripe horizontal mat
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                //stripe2
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                // Horizontal lines every width × ratio down to one screen height, each two screen
                // widths long.
                for (float i = 0; i <= mDisplayHeight; i+= mStripeWidth * mStripeSpacingRatio) {
                    c.drawLine(0, i, mDisplayWidth * 2f, i, mPaintStripe2);
                }
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;
        case 9: // background type : dot mat
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                //dot 
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                int num = 0;
                // Columns are width × ratio apart, and even-numbered columns start half a row
                // pitch higher, so the dots alternate like a checkerboard. With 33.75 px and ratio
                // 2, columns are every 67.5 px and rows every 135 px; even columns start at y
                // -67.5, odd columns at 0, and the radius is 20.25.
                for (float i = 0; i <= mDisplayWidth * 2f; i+= mStripeWidth * mStripeSpacingRatio * 1.0f) {
                    float x =0;
                    if(num % 2 == 0) x  = mStripeWidth * mStripeSpacingRatio * -1.0f;
                    for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += mStripeWidth * mStripeSpacingRatio * 2f){
                        c.drawCircle(i, j, mStripeWidth * 0.6f, mPaintStripe2);
                    }
                    num++;
                }
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;
        case 10: // background type : heart mat
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                //stripe2
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                int num = 0;
                // Same staggered grid as the dots, with pitches scaled by 1.3 (87.75 px across and
                // 175.5 px down at the defaults); angle stays 0, so every heart has its tip below
                // its notch.
                for (float i = 0; i <= mDisplayWidth * 2f; i+= mStripeWidth * mStripeSpacingRatio * 1.3f) {
                    float x =0;
                    float angle = 0f;
                    if(num % 2 == 0) x  = mStripeWidth * mStripeSpacingRatio * -1.3f;
                    for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += mStripeWidth * mStripeSpacingRatio * 2.6f){
                        drawNormalHeart(c,i,j,mStripeWidth,mPath,mPaintStripe2,angle);
                    }
                    num++;
                }
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;
        case 11: // background type : heart reverse mat
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                //stripe2
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                int num = 0;
                for (float i = 0; i <= mDisplayWidth * 2f; i+= mStripeWidth * mStripeSpacingRatio * 1.3f) {
                    float x =0;
                    float angle = 0f;
                    // Even-numbered columns, which are also the shifted ones, turn their hearts
                    // 180° so the tip is on top.
                    if(num % 2 == 0) {
                        x  = mStripeWidth * mStripeSpacingRatio * -1.3f;
                        angle = 180f;
                    }
                    for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += mStripeWidth * mStripeSpacingRatio * 2.6f){
                        drawNormalHeart(c,i,j,mStripeWidth,mPath,mPaintStripe2,angle);
                    }
                    num++;
                }
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;
        case 12: // background type : star mat  
            if (mBgTypeChanged == true) {
                if (mBitmap != null) { mBitmap.recycle(); }
                System.gc();System.gc();System.gc(); 
                mBitmap = Bitmap.createBitmap((int)(mDisplayWidth * 2.5f), (int)(mDisplayHeight * 1.2f), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(mBitmap);
                //background color
                c.drawColor(mBgColorStripe1);
                //stripe2
                mPaintStripe2.setColor(mBgColorStripe2);
                mPaintStripe2.setStrokeWidth(mStripeWidth);
                int num = 0;
                // Stars use the same spacing and stagger as the hearts.
                for (float i = 0; i <= mDisplayWidth * 2f; i+= mStripeWidth * mStripeSpacingRatio * 1.3f) {
                    float x =0;
                    if(num % 2 == 0) x  = mStripeWidth * mStripeSpacingRatio * -1.3f;
                    for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += mStripeWidth * mStripeSpacingRatio * 2.6f){
                        drawStar(c,i,j,mStripeWidth,mPath,mPaintStripe2);
                    }
                    num++;
                }
                mBgTypeChanged = false;
            }
            canvas.drawBitmap(mBitmap,mWallpaperStartX,0,null);
            break;    
        }
        // Styles 3 and 5, and any type outside 0 to 12, never clear the flag, so this logs on each
        // of their frames. A switch from them to a cached style still finds the flag set and
        // rebuilds.
        if(mBgTypeChanged) Const.Log("Background draw fin","mBgType Changed = " + mBgTypeChanged + " before false");
        if(mDisplayWidth != mCreateBitmapWidth) mBgTypeChanged = true;
    }

    /**
     * Retry path for style 4. On success mNoImage drops to false and the next frame draws the
     * image; a failure keeps it true, so the retry repeats.
     */
    private void setBgImage() {
        String path = mPrefs.getString("key_background_image", "");
        try{
            mBitmap = getBitmap(mContext.getContentResolver(), Uri.parse(path));
            mNoImage = mBitmap == null;
        }catch(Exception e){
            mNoImage = true;
        }
    }    
    
    //mBgType
    public void setBackgroundPreferences(SharedPreferences prefs, String key){
        // Reloads every background setting after a preference change; key appears only in the log.
        // Integer.parseInt throws on a non-numeric stored string, and that reaches the caller.
        mPrefs = prefs;
        mBgType = Integer.parseInt(mPrefs.getString("key_background_type", "5"));
        mBgTypeChanged = true;
        // setBgColor and setBgColor2 overwrite the stripe and gradient colours seeded in the
        // constructor.
        setBgColor(Integer.parseInt(mPrefs.getString("key_backcolorslist", "0")));
        setBgColor2(Integer.parseInt(mPrefs.getString("key_backcolorslist2", "1")));
        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        // The stripe width comes from the shorter side in either orientation, e.g. 1920 × 1080
        // landscape gives 1080 / 32 = 33.75 px.
        if(mDisplayHeight > mDisplayWidth){
            try{
                mStripeWidth = mDisplayWidth / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2f);
            }catch(Exception e){
                mStripeWidth = mDisplayWidth / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
            }
        }else{
            try{
                mStripeWidth = mDisplayHeight / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2f);
            }catch(Exception e){
                mStripeWidth = mDisplayWidth / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
            }
        }
        mStripeSpacingRatio = Float.parseFloat(mPrefs.getString("key_background_stripe_ratio", "2"));
        Const.Log("Background", "setBackgroundPreferences mBgTypeChanged -> true");
        // Makes the next drawBackground rebuild the cache with the new type, colours and metrics.
        mBgTypeChanged = true;
        System.gc();
        Const.Log("Background", "setBackgroundPreferences key= " + key + " mBgType=" + mBgType);
    }
    
    public void onSlide(float xPixels){
        // Takes the horizontal pixel offset from the wallpaper scroll. Only the lower bound is
        // enforced: -1500 on a 1080 px screen becomes -1080.
        mWallpaperStartX = xPixels;
        if(mWallpaperStartX <= mDisplayWidth * -1.0f) {
            mWallpaperStartX = mDisplayWidth * -1.0f;
        }
    }
    
    /**
     * Maps a list index to the base colour: 0 black, 1 white, 2 and 3 fixed tints, 999 the custom
     * colour preference; any other index keeps the current colour. The result is copied into the
     * stripe background and the gradient top, so the three match after this call.
     */
    public void setBgColor(int bgcolorlist ) {
        switch( bgcolorlist ){
            case 0:
                mBgColor  = Color.BLACK;
                break;
            case 1:
                mBgColor = Color.WHITE;
                break;
            case 2:
                mBgColor = Color.argb(255, 255, 151, 193);
                break;
            case 3:
                mBgColor = Color.argb(255, 0, 96, 141);
                break;
            case 999:
                // custom color
                int bkcolor = mPrefs.getInt("key_customcolor_background", Color.BLACK);
                // The unset-colour marker falls back to black instead of being used as a colour.
                if(bkcolor == Const.UNSET_COLOR_CODE) mBgColor = Color.BLACK;
                else mBgColor = bkcolor;
                break;
            default:
                break;
        }
        mBgColorStripe1 = mBgColor;
        mBgColorGrad1 = mBgColor;
    }

    /**
     * Same mapping for the second colour, which becomes the colour of the stripes, dots, hearts
     * and stars and the gradient's bottom colour; an unset 999 falls back to white.
     */
    public void setBgColor2(int bgcolorlist ) {
        switch( bgcolorlist ){
            case 0:
                mBgColorStripe2  = Color.BLACK;
                break;
            case 1:
                mBgColorStripe2 = Color.WHITE;
                break;
            case 2:
                mBgColorStripe2 = Color.argb(255, 255, 151, 193);
                break;
            case 3:
                mBgColorStripe2 = Color.argb(255, 0, 96, 141);
                break;
            case 999:
            // custom color
                int bkcolor = mPrefs.getInt("key_customcolor_background2", Color.WHITE);
                if(bkcolor == Const.UNSET_COLOR_CODE) mBgColorStripe2 = Color.WHITE;
                else mBgColorStripe2 = bkcolor;
                break;
            default:
                break;
        }
        mBgColorGrad2 = mBgColorStripe2;
    }
    
    /**
     * Delegates to Const.getBitmap. Callers treat both an exception and a null result as no image.
     */
    public Bitmap getBitmap(ContentResolver resolver,
            Uri imageUri) throws IOException {
        return Const.getBitmap(resolver, imageUri);
    }

    /**
     * Re-reads the display after the surface changes. It recomputes the long and short sides,
     * takes the stripe width from the short side and raises the rebuild flag; the spacing ratio is
     * not reread.
     */
    public void surfaceChanged(){
        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        if(mDisplayWidth < mDisplayHeight){
            mDisplayMax = mDisplayHeight;
            mDisplayMin = mDisplayWidth;
        }else{
            mDisplayMax = mDisplayWidth;
            mDisplayMin = mDisplayHeight;
        }
        try{
            mStripeWidth = mDisplayMin / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2f);
        }catch(Exception e){
            mStripeWidth = mDisplayWidth / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
        }
        Const.Log("Background","draw surfaceChanged:mDisplayWidth=" + mDisplayWidth + " , mDisplayHeight=" + mDisplayHeight);
        mBgTypeChanged = true;
        System.gc();
    }
        
    /**
     * Assigns max and min from the reported orientation instead of comparing the sides. Any other
     * orientation value keeps the previous max and min, and the stripe width is then taken from
     * that min.
     */
    public void setOrientation(int orientation){
        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDisplayMax = mDisplayWidth;
            mDisplayMin = mDisplayHeight;
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDisplayMax = mDisplayHeight;
            mDisplayMin = mDisplayWidth;
        }
        try{
            mStripeWidth = mDisplayMin / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2f);
        }catch(Exception e){
            mStripeWidth = mDisplayWidth / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
        }
        System.gc();
        mBgTypeChanged = true;
    }
    
    /**
     * Builds a heart from two relative cubic curves. From the notch at (x, y - L), the first curve
     * bulges right and ends at the tip (x, y + L/6), and the second bulges left back to the notch.
     * The path is rotated about (x, y - L/1.2) and then drawn with the paint's default fill style;
     * for L = 33.75 the unrotated heart spans y - 33.75 to y + 5.6.
     */
    public void drawNormalHeart(Canvas canvas, float rootX , float rootY , float length , Path path , Paint paint , float angle) {
        path.reset();
        path.moveTo(rootX, rootY - length);
          path.rCubicTo(length * (2.0f /6.0f), length * (-5.0f /6.0f), length * (10.0f/6.0f), length * (   0.0f/6.0f), 0,                length * ( 7.0f/6.0f));
        path.rCubicTo(           length * (-10.0f /6.0f), length * (-7.0f /6.0f), length * (-2.0f/6.0f), length * (-12.0f/6.0f), 0,                length * (-7.0f/6.0f));
        mMatrix.setRotate(angle, rootX, rootY - length / 1.2f);
        path.transform(mMatrix);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Traces a five-pointed star on a circle of radius L centred at (x, y - L/2). Theta is 72°,
     * and each lineTo skips a vertex: top, lower left, upper right, upper left, lower right, then
     * back. The star spans y - 1.5L to about y + 0.31L and is 1.9L wide.
     */
    private void drawStar(Canvas canvas , float rootX , float rootY , float length , Path path , Paint paint) {
        final float theta  = (float)(Math.PI * (2f/5f));
        float starL1X = (float) (length * Math.sin(theta));
        float starL2X = (float) (length * Math.sin(2 * theta));
        float starL1Y = (float) (length * Math.cos(theta));
        float starL2Y = (float) (length * Math.cos(2 * theta));
        path.reset();
        path.moveTo(rootX           , rootY - length * 3f / 2f);
        path.lineTo(rootX - starL2X , rootY - starL2Y - length / 2f); //up   left
        path.lineTo(rootX + starL1X , rootY - starL1Y - length / 2f); //right  down
        path.lineTo(rootX - starL1X , rootY - starL1Y - length / 2f); //left   down
        path.lineTo(rootX + starL2X , rootY - starL2Y - length / 2f); //up   right
        path.lineTo(rootX           , rootY - length * 3f / 2f);
        canvas.drawPath(path, paint);
    }
}
