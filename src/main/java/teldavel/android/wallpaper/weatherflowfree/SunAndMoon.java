/*
 * Draws either a sun or a moon on a canvas, placing it on a half-circle around the screen center
 * according to the hour and minute of the Calendar passed to onDraw. onDraw hands off to draw,
 * which stores the body's center in mPosX/mPosY and then calls the shape helpers, which all read
 * those fields. From 6:00 to 17:59 it draws a sun, either a dotted ring or spiked rays, rotated a
 * little each frame by mCirclesTerm. At other hours it draws a moon whose crescent is chosen from
 * mMoonAge, which setMoonAge must set beforehand. Every shape is painted twice, first as a
 * translucent dark-gray copy shifted by mSize/10 and then in color, using the shared scratch mPath
 * and the shared mPaint, which is reset after each frame. The setters for size, sun type and color
 * types change how later frames are drawn, and surfaceChanged re-reads the display size.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

import java.util.Calendar;

public class SunAndMoon {
    
    /**
     * Center of the body in pixels. draw overwrites both values every frame before any helper
     * runs, so the starting 50s only seed the initial centerPoint values.
     */
    private float mPosX = 50;
    private float mPosY = 50;
    /**
     * Base size that every radius, ray length, moon curve and shadow offset scales with. The
     * constructor replaces the 80 with mDefaultSize, and setSize may change it later.
     */
    private float mSize = 80;
    /**
     * Radius of the half-circle the body travels on, measured from the screen center.
     */
    private float mDistance = 0;
    private int mColorSun = Color.YELLOW;
    private int mColorMoon = Color.YELLOW;
    
    /**
     * Color style codes: 500 selects the built-in palette that depends on the hour, 999 reads a
     * custom color from the preferences, and any other value falls back to yellow.
     */
    private int mColorTypeSun = 500;
    private int mColorTypeMoon = 500;
    private Context mContext;
    /**
     * Hour of the most recent frame, or of construction time before the first frame. getHour and
     * isNight return this stored value and do not read the clock.
     */
    private int mHour;
    private int mMin;
    /**
     * Animation phase in units of 6 degrees, because 60 units make a full turn. draw adds 0.1 per
     * frame, so the sun rotates by 0.6 degrees per frame.
     */
    private float mCirclesTerm = 1;

    /**
     * Scratch path shared by every shape helper. Each helper starts with moveTo and calls reset
     * after drawing. Without the reset, the next helper would add its outline to the previous one
     * and paint both.
     */
    private Path mPath = new Path();
    /**
     * Color paint for the current body. draw resets it at the end of each frame, so antialiasing,
     * the shadow layer and the color are set again on every frame.
     */
    Paint mPaint = new Paint();
    /**
     * Translucent dark-gray paint for the offset shadow copy drawn under each shape.
     */
    Paint mPaintShadow = new Paint();
    
    /**
     * Moon age in days, from 0 up to just under 30 when set by setMoonAge. drawMoonAge maps it to
     * a crescent shape.
     */
    private float mMoonAge = 0;
    
    /**
     * Ray origin and shadow origin used by drawSun. The shadow origin is shifted by mSize/10 to
     * the right and down.
     */
    private PointF centerPoint = new PointF(mPosX, mPosY);
    private PointF centerPointShadow = new PointF(mPosX + mSize/10, mPosY + mSize/10);
    /**
     * The three corners of one sun ray, relative to the ray origin. drawSun refills this array for
     * every ray.
     */
    private PointF[] cornerPoint = new PointF[3];

    /**
     * 0 selects the dotted-ring sun. Any other value selects the sun with triangular rays.
     */
    private int mSunType = 0;
    
    private WindowManager windowManager;
    private Display mDisplay;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Shorter display side. It sets the orbit radius, so the body stays inside the narrower
     * dimension.
     */
    private int mDisplayMin;
    /**
     * Longer display side. It is used only to derive the default body size.
     */
    private float mMaxSize;
    private float mDefaultSize;
    private SharedPreferences mPrefs;
    /**
     * Horizontal mirror about the moon's center, rebuilt at the start of each drawMoonAge call
     * because mPosX/mPosY change every frame.
     */
    private Matrix mMatrixMoon;
    
    public SunAndMoon(Context context, SharedPreferences prefs){
        mContext = context;
        mPrefs = prefs;
        // Random starting phase in [0.05, 1.05), so the sun's rays do not always begin at the same
        // angle.
        mCirclesTerm = (float) Math.random() + 0.05f;
        mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
   
        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        if(mDisplayWidth < mDisplayHeight){
            mDisplayMin = mDisplayWidth;
        }else{
            mDisplayMin = mDisplayHeight;
        }
        // mDisplayMin/2 is integer division before the float multiply. For a 1080-wide portrait
        // screen: 540 * 0.95 = 513 pixels.
        mDistance = mDisplayMin/2 * 0.95f;
        
        mPaintShadow.setColor(Color.DKGRAY);
        mPaintShadow.setAntiAlias(true);
        mPaintShadow.setAlpha(140);
        
        if(mDisplayWidth > mDisplayHeight){
            mMaxSize = mDisplayWidth;
        }else{
            mMaxSize = mDisplayHeight;
        }
        // For a 1920-pixel long side: 1920 / 10.5 ≈ 182.9 pixels, which is the size used while the
        // size preference sits in its middle band.
        mDefaultSize = mMaxSize/10.5f;
        mSize = mDefaultSize;
        
        mMatrixMoon = new Matrix();
   }
    
    /**
     * Returns the sun color for a style code. Under style 500 the six hour bands cover 6:00 to
     * 17:59 without gaps, which matches the only hours at which draw calls this method.
     */
    private int getColorSun(int style){
        int color = Color.YELLOW;
        switch(style){
            case 500:
                if(mHour >= 6 && mHour < 10){
                    color = Color.rgb(255, 247, 153);
                }else if(mHour >= 10 && mHour < 12){
                    color = Color.rgb(255, 237, 171);
                }else if(mHour >= 12 && mHour < 14){
                    color = Color.rgb( 253, 90, 141);
                }else if(mHour >= 14 && mHour < 15){
                    color = Color.rgb(255, 57, 118);
                }else if(mHour >= 15 && mHour < 17){
                    color = Color.rgb(255, 54, 107);
                }else if(mHour >= 17 && mHour < 18){
                    color = Color.rgb(255, 67, 36);
                }
                break;
            case 999:
                // The custom color comes from preferences and defaults to yellow when the key is
                // absent.
                color = mPrefs.getInt("key_sun_customcolor_effect", Color.YELLOW);
                break;
        }
        return color;
    }
    
    /**
     * Moon counterpart of getColorSun. Under style 500 the two bands cover 18:00 to 5:59, the
     * hours at which draw shows the moon.
     */
    private int getColorMoon(int style){
        int color = Color.YELLOW;
        switch(style){
            case 500:
                if(mHour >= 18 && mHour < 24){
                    color = Color.rgb(255, 220, 0);
                }else if(mHour >= 0 && mHour < 6){
                    color = Color.rgb(252, 200, 0);
                }
                break;
            case 999:
                color = mPrefs.getInt("key_moon_customcolor_effect", Color.YELLOW);
                break;
        }
        return color;
    }
    
    public void onDraw(Canvas canvas, Calendar calendar){
        draw(canvas, calendar);
    }
    
    private void draw(Canvas canvas, Calendar calendar ){
        
        // Advances the rotation phase once per frame. The check below resets it to 1 past 60000,
        // keeping the counter bounded.
        mCirclesTerm += 0.1;
        if(mCirclesTerm > 60000){
            mCirclesTerm = 1;
        }
        
        // These are set again on every frame because mPaint.reset() at the end of the previous
        // frame cleared them.
        mPaint.setAntiAlias(true);
        mPaint.setShadowLayer(0, 10, 10, Color.DKGRAY);
        

        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMin = calendar.get(Calendar.MINUTE);
        // 360/60 is integer 6, so this is minus six degrees per minute, in radians. Dividing by 24
        // below turns that into 0.25 degrees per minute, so 60 minutes add exactly the 15 degrees
        // of one hour.
        double min = 360/60 * Math.PI/180 * (0 - mMin);
        double hour;
        
        // Each branch maps its 12-hour span onto 180 degrees at 15 degrees per hour, moving from
        // the left edge (180°) over the top (90°) to the right edge (0°). For example, at 18:00
        // the angle is 15*(-36) = -540°, which equals 180°, so the moon starts at the left.
        if(mHour >= 18 && mHour < 24){
            // At 23:00 the angle is 15*(-41) = -615°, which equals 105°, slightly left of the top.
            // Midnight then starts the next branch at 90°, the very top.
            hour = 360/24 * Math.PI/180 * (0 - mHour - 18)  + min/24;
            mPosX = (int) (mDistance * Math.cos(hour)) + mDisplayWidth/2;
            // The sine term is negated because canvas y grows downward, so positive angles move
            // the body up. The int casts truncate the offsets to whole pixels.
            mPosY = -(int) (mDistance * Math.sin(hour)) + mDisplayHeight/2;
            mColorMoon = getColorMoon(mColorTypeMoon);
            mPaint.setColor(mColorMoon);
            drawMoonAge(canvas, mPaint, mPaintShadow, mMoonAge);


        }else if(mHour >= 0 && mHour < 6){
            // At 0:00 the angle is 15*6 = 90° (top). At 5:59 it approaches 15*1 - 14.75 = 0.25°,
            // close to the right edge, where the moon's path ends.
            hour = 360/24 * Math.PI/180 * (0 - mHour + 6)  + min/24;
            mPosX = (int) (mDistance * Math.cos(hour)) + mDisplayWidth/2;
            mPosY = -(int) (mDistance * Math.sin(hour)) + mDisplayHeight/2;
            mColorMoon = getColorMoon(mColorTypeMoon);
            mPaint.setColor(mColorMoon);
            drawMoonAge(canvas, mPaint, mPaintShadow, mMoonAge);

        }else if(mHour >= 6 && mHour < 12){
            // Worked example for 9:00 with mDistance 513: the angle is 15*(-15) = -225°, which
            // equals 135°. cos*513 ≈ -362.7 is truncated to -362, giving x = width/2 - 362 and y =
            // height/2 - 362, up and to the left.
            hour = 360/24 * Math.PI/180 * (0 - mHour - 6)  + min/24;
            mPosX = (int) (mDistance * Math.cos(hour)) + mDisplayWidth/2;
            mPosY = -(int) (mDistance * Math.sin(hour)) + mDisplayHeight/2;
            mColorSun = getColorSun(mColorTypeSun);
            mPaint.setColor(mColorSun);
            if(mSunType == 0){
                drawSunCircle(canvas, mPaint);
            }else{
                drawSun(canvas, mPaint);
            }

        }else if(mHour >= 12 && mHour < 18){
            // This uses the same formula as the morning branch, so the sun continues past the top
            // at 12:00 (-270°, which equals 90°) toward the right edge at 18:00.
            hour = 360/24 * Math.PI/180 * (0 - mHour - 6)  + min/24;
            mPosX = (int) (mDistance * Math.cos(hour)) + mDisplayWidth/2;
            mPosY = -(int) (mDistance * Math.sin(hour)) + mDisplayHeight/2;
            mColorSun = getColorSun(mColorTypeSun);
            mPaint.setColor(mColorSun);
            if(mSunType == 0){
                drawSunCircle(canvas, mPaint);
            }else{
                drawSun(canvas, mPaint);
            }

        }
        // Clears the color and shadow layer so that nothing carries over into the next frame's
        // settings.
        mPaint.reset();
    }
    
    /**
     * Refreshes only the display width and height, so the orbit center follows the new size.
     * mDistance and mDefaultSize keep the values computed in the constructor.
     */
    public void surfaceChanged(){
        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
    }
    
    /**
     * Draws one triangle per ray, every 6 phase units (36 degrees) across one 60-unit turn
     * starting at mCirclesTerm, and then a center disc. Each shadow is drawn before its colored
     * shape so the colored shape covers it.
     */
    private void drawSun(Canvas canvas, Paint paint){
        centerPoint.set(mPosX, mPosY);
        centerPointShadow.set(mPosX + mSize/10, mPosY + mSize/10);
        float pos = mSize;

        for(float part = mCirclesTerm; part < 60 + mCirclesTerm; part += 6){
            //Sun radiates
            double rad0 = 360/60 * Math.PI/180 * (15.0 - part + 2);
            double rad1 = 360/60 * Math.PI/180 * (15.0 - part - 2);
            double rad2 = 360/60 * Math.PI/180 * (15.0 - part);
            // The tip lies at the full mSize radius, and the two base corners sit at three
            // quarters of it. For mSize 100, the tip is 100 pixels out and the base is 75.
            int x2 =  (int) (pos * Math.cos(rad2));
            int y2 = -(int) (pos * Math.sin(rad2));
            int x0 =  (int) ((pos/4*3) * Math.cos(rad0));
            int y0 = -(int) ((pos/4*3) * Math.sin(rad0));
            int x1 =  (int) ((pos/4*3) * Math.cos(rad1));
            int y1 = -(int) ((pos/4*3) * Math.sin(rad1));
            // Fresh points replace the previous ray's entries. drawShape adds centerPoint or
            // centerPointShadow to these offsets.
            cornerPoint[0] = new PointF(x0, y0);
            cornerPoint[1] = new PointF(x1, y1);
            cornerPoint[2] = new PointF(x2, y2);

            drawShape(canvas, centerPointShadow, cornerPoint, mPaintShadow);
            drawShape(canvas, centerPoint, cornerPoint, paint);
        }
        // A center disc of radius mSize/1.8 covers the inner ends of the rays. Its shadow is drawn
        // first, like the rays'.
        drawCenterCircleShadow(canvas, mPaintShadow, 1.8f);
        drawCenterCircle(canvas, paint, 1.8f);
       
    }
    
    /**
     * Draws dots every 5 phase units (30 degrees) on a ring of radius 0.8*mSize, with a center
     * disc over them. Each dot's radius is mSize/8, so for mSize 100 the dots are 12.5 pixels
     * across their radius on an 80-pixel ring.
     */
    private void drawSunCircle(Canvas canvas, Paint paint){
        for(float part = mCirclesTerm; part < 60 + mCirclesTerm; part += 5){
            //Sun radiates
            float x =  (mSize/5*4) * (float) Math.cos(part * (360/60 * Math.PI/180));
            float y = -(mSize/5*4) * (float) Math.sin(part * (360/60 * Math.PI/180));
            // The shadow dot is shifted by mSize/10 right and down and painted before the colored
            // dot.
            canvas.drawCircle(mPosX + x + mSize/10, mPosY + y + mSize/10, mSize/8, mPaintShadow);
            canvas.drawCircle(mPosX + x, mPosY + y, mSize/8, paint);
        }
           
        drawCenterCircleShadow(canvas, mPaintShadow, 1.8f);
        drawCenterCircle(canvas, paint, 1.8f);
    }
	
    /**
     * Builds a closed polygon from the corner offsets, each placed relative to the given center,
     * and fills it with the given paint. It uses the shared mPath and leaves it empty afterward.
     */
    private void drawShape( Canvas canvas, 
                            PointF centerPoint, PointF[] cornerPoint, Paint paint ){
        float fMaxX = 0;
        float fMaxY = 0;
	
        int cnt;

	    
        for( cnt=0; cnt<cornerPoint.length; cnt++){
            // Corners are stored as offsets so the same array can be drawn at both the shape's
            // origin and the shadow's origin.
            float x = cornerPoint[cnt].x + centerPoint.x;
            float y = cornerPoint[cnt].y + centerPoint.y;

            if( 0 == cnt){
                mPath.moveTo( x, y );
            }else{
                mPath.lineTo( x, y );
            }
	            
            fMaxX = (fMaxX < x) ? x : fMaxX;
            fMaxY = (fMaxY < y) ? y : fMaxY;
        }
        // close adds the final edge back to the first corner, and reset after drawPath keeps later
        // helpers from inheriting this outline.
        mPath.close();

        canvas.drawPath( mPath, paint );
	        
        mPath.reset();

    }

    /**
     * Fills a disc of radius mSize/sizeRate at the body center. A smaller sizeRate gives a bigger
     * disc, for example 1.1 for the full moon versus 1.8 for the sun's core.
     */
    private void drawCenterCircle(Canvas canvas, Paint paintCenter, float sizeRate){
        paintCenter.setAntiAlias(true);
        canvas.drawCircle(mPosX, mPosY, mSize/sizeRate, paintCenter);
    }
    
    /**
     * The same disc shifted by mSize/10 right and down, for the shadow.
     */
    private void drawCenterCircleShadow(Canvas canvas, Paint paintCenter, float sizeRate){
        paintCenter.setAntiAlias(true);
        canvas.drawCircle(mPosX + mSize/10, mPosY + mSize/10, mSize/sizeRate, paintCenter);
    }
    
    /**
     * Picks one of eight waxing shapes or the full disc for ages below about 16 days. Above that
     * it reuses the waxing shapes in reverse order, mirrored. A negative age matches no branch and
     * draws nothing.
     */
    private void drawMoonAge(Canvas c, Paint p, Paint shadow, float moonAge){
        // Waning shapes are the waxing ones mirrored about the moon's center.
        mMatrixMoon.setScale(-1, 1, mPosX, mPosY);
        if(moonAge >= 0 && moonAge < 2){
            drawMoonShadow0(c, shadow, false);
            drawMoon0(c, p, false);
            
        }else if(moonAge >= 2 && moonAge < 3){
            drawMoonShadow1(c, shadow, false);
            drawMoon1(c, p, false);
        }else if(moonAge >= 3 && moonAge < 5){
            drawMoonShadow2(c, shadow, false);
            drawMoon2(c, p, false);       
        }else if(moonAge >= 5 && moonAge < 7){
            drawMoonShadowNormal(c, shadow, false);
            drawMoonNormal(c, p, false);
        }else if(moonAge >= 7 && moonAge < 9){
            drawMoonShadow3(c, shadow, false);
            drawMoon3(c, p, false);
        }else if(moonAge >= 9 && moonAge < 10){
            drawMoonShadow4(c, shadow, false);
            drawMoon4(c, p, false);
        }else if(moonAge >= 10 && moonAge < 12){
            drawMoonShadow5(c, shadow, false);
            drawMoon5(c, p, false);
        }else if(moonAge >= 12 && moonAge < 14){
            drawMoonShadow6(c, shadow, false);
            drawMoon6(c, p, false);
        }else if(moonAge >= 14 && moonAge <= 16){
            drawFullMoonShadow(c, shadow);
            drawFullMoon(c, p);
        }else if(moonAge > 16 && moonAge <= 17){
            drawMoonShadow6(c, shadow, true);
            drawMoon6(c, p, true);
        }else if(moonAge > 17 && moonAge <= 18){
            drawMoonShadow5(c, shadow, true);
            drawMoon5(c, p, true);
        }else if(moonAge > 18 && moonAge <= 19){
            drawMoonShadow4(c, shadow, true);
            drawMoon4(c, p, true);
        }else if(moonAge > 19 && moonAge <= 20){
            drawMoonShadow3(c, shadow, true);
            drawMoon3(c, p, true);
        }else if(moonAge > 20 && moonAge <= 23){
            drawMoonShadowNormal(c, shadow, true);
            drawMoonNormal(c, p, true);
        }else if(moonAge > 23 && moonAge <= 24){
            drawMoonShadow2(c, shadow, true);
            drawMoon2(c, p, true);
        }else if(moonAge > 24 && moonAge <= 25){
            drawMoonShadow1(c, shadow, true);
            drawMoon1(c, p, true);
        }else if(moonAge >= 25){
            drawMoonShadow0(c, shadow, true);
            drawMoon0(c, p, true);
        }
    }
    
    /**
     * Steps through the same shape sequence, driven by mCirclesTerm instead of the age. With the
     * 0.1-per-frame increment in draw, each shape lasts 30 frames, and at 60 or more no branch
     * draws.
     */
    private void drawMoonAgeTest(Canvas c, Paint p, Paint shadow, float moonAge){
        if(mCirclesTerm < 3){
            drawMoonShadow0(c, shadow, false);
            drawMoon0(c, p, false);
            Const.Log("moon draw", "moon draw drawMoon1");
        }else if(mCirclesTerm < 6){
            drawMoonShadow1(c, shadow, false);
            drawMoon1(c, p, false);
        }else if(mCirclesTerm < 9){
            drawMoonShadow2(c, shadow, false);
            drawMoon2(c, p, false);       
        }else if(mCirclesTerm < 12){
            drawMoonShadowNormal(c, shadow, false);
            drawMoonNormal(c, p, false);
        }else if(mCirclesTerm < 15){
            drawMoonShadow3(c, shadow, false);
            drawMoon3(c, p, false);
        }else if(mCirclesTerm < 18){
            drawMoonShadow4(c, shadow, false);
            drawMoon4(c, p, false);
        }else if(mCirclesTerm < 21){
            drawMoonShadow5(c, shadow, false);
            drawMoon5(c, p, false);
        }else if(mCirclesTerm < 24){
            drawMoonShadow6(c, shadow, false);
            drawMoon6(c, p, false);
        }else if(mCirclesTerm < 27){
            drawFullMoonShadow(c, shadow);
            drawFullMoon(c, p);
        }else if(mCirclesTerm < 30){
            drawMoonShadow6(c, shadow, true);
            drawMoon6(c, p, true);
        }else if(mCirclesTerm < 33){
            drawMoonShadow5(c, shadow, true);
            drawMoon5(c, p, true);
        }else if(mCirclesTerm < 36){
            drawMoonShadow4(c, shadow, true);
            drawMoon4(c, p, true);
        }else if(mCirclesTerm < 39){
            drawMoonShadow3(c, shadow, true);
            drawMoon3(c, p, true);
        }else if(mCirclesTerm < 42){
            drawMoonShadowNormal(c, shadow, true);
            drawMoonNormal(c, p, true);
        }else if(mCirclesTerm < 45){
            drawMoonShadow2(c, shadow, true);
            drawMoon2(c, p, true);
        }else if(mCirclesTerm < 48){
            drawMoonShadow1(c, shadow, true);
            drawMoon1(c, p, true);
        }else if(mCirclesTerm < 60){
            drawMoonShadow0(c, shadow, true);
            drawMoon0(c, p, true);
        }
    }
    
    /**
     * The same crescent as drawMoonNormal, without the option to mirror.
     */
    private void drawMoon(Canvas canvas, Paint paint){
        // Every crescent starts at the top-left corner of an mSize box around the center. For
        // mSize 100 at (500, 500), that is (450, 450).
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        // The outer edge shared by all crescents ends half a size left and one and a half sizes
        // down, at (400, 600) in the example, bulging to the right through control points (600,
        // 480) and (550, 670).
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        // The inner edge returns to the start point. Its control points set the crescent's
        // thickness.
        mPath.rCubicTo( (1.5f* mSize)/2, (-0.2f* mSize)/2, (1.8f*mSize)/2, (-2.2f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Shadow copy of drawMoon, with the start point shifted by mSize/10 right and down.
     */
    private void drawMoonShadow(Canvas canvas, Paint paint){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (1.5f* mSize)/2, (-0.2f* mSize)/2, (1.8f*mSize)/2, (-2.2f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Middle waxing shape. Its inner control points, at (475, 590) and (490, 490) in the example,
     * sit between those of shapes 2 and 3.
     */
    private void drawMoonNormal(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (1.5f* mSize)/2, (-0.2f* mSize)/2, (1.8f*mSize)/2, (-2.2f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        // The mirror is applied to the whole path before close, flipping the shape left to right
        // about mPosX.
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    private void drawMoonShadowNormal(Canvas canvas, Paint paint, boolean isBackward){
        // The shadow starts mSize/10 right of and below the moon's own start point.
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (1.5f* mSize)/2, (-0.2f* mSize)/2, (1.8f*mSize)/2, (-2.2f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        // The mirror is centered on the moon, not on the shadow, so a mirrored shadow ends up
        // mSize/10 left of the mirrored moon while staying mSize/10 lower.
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Thinnest crescent. Its inner control points, at (530, 630) and (545, 480) in the example,
     * lie close to the outer ones, leaving a narrow sliver.
     */
    private void drawMoon0(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f*mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        // Only this second curve differs between the numbered shapes. Moving from 0 through 6, its
        // control points shift left, so the lit area widens.
        mPath.rCubicTo( (2.6f*mSize)/2, (0.6f* mSize)/2, (2.9f*mSize)/2, (-2.4f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    private void drawMoonShadow0(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (2.6f*mSize)/2, (0.6f* mSize)/2, (2.9f*mSize)/2, (-2.4f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Inner control points at (520, 610) and (535, 490) in the example, slightly thicker than
     * shape 0.
     */
    private void drawMoon1(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (2.4f*mSize)/2, (0.2f* mSize)/2, (2.7f*mSize)/2, (-2.2f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();
    }

    private void drawMoonShadow1(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (2.4f*mSize)/2, (0.2f* mSize)/2, (2.7f*mSize)/2, (-2.2f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Inner control points at (505, 610) and (520, 480) in the example.
     */
    private void drawMoon2(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (2.1f*mSize)/2, (0.2f* mSize)/2, (2.4f*mSize)/2, (-2.4f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();
    }

    private void drawMoonShadow2(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (2.1f*mSize)/2, (0.2f* mSize)/2, (2.4f*mSize)/2, (-2.4f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Inner control points at (440, 560) and (460, 470) in the example, past the middle shape.
     */
    private void drawMoon3(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (0.8f*mSize)/2, (-0.8f* mSize)/2, (1.2f*mSize)/2, (-2.6f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();
    }

    private void drawMoonShadow3(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (0.8f*mSize)/2, (-0.8f* mSize)/2, (1.2f*mSize)/2, (-2.6f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 );
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Inner control points at (410, 560) and (390, 495) in the example.
     */
    private void drawMoon4(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (0.2f*mSize)/2, (-0.8f* mSize)/2, (-0.2f*mSize)/2, (-2.1f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();
    }

    private void drawMoonShadow4(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (0.2f*mSize)/2, (-0.8f* mSize)/2, (-0.2f*mSize)/2, (-2.1f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Both inner control points sit at x = 390 in the example, so the inner edge curves left of
     * the line between the tips.
     */
    private void drawMoon5(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (mSize*-0.2f)/2, (-0.8f* mSize)/2, (mSize*-0.2f)/2, (-2.1f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();
    }

    private void drawMoonShadow5(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (mSize*-0.2f)/2, (-0.8f* mSize)/2, (mSize*-0.2f)/2, (-2.1f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();

    }
    
    /**
     * Thickest crescent, with inner control points at (380, 570) and (380, 495) in the example. It
     * is used just before and just after the full disc.
     */
    private void drawMoon6(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2, mPosY - mSize/2 );
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (mSize*-0.4f)/2, (-0.6f* mSize)/2, (mSize*-0.4f)/2, (-2.1f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();
    }
    
    private void drawMoonShadow6(Canvas canvas, Paint paint, boolean isBackward){
        mPath.moveTo( mPosX - mSize/2 + mSize/10, mPosY - mSize/2 + mSize/10);
        mPath.rCubicTo( (mSize*3)/2, (0.6f* mSize)/2, (mSize*2)/2, (4.4f*mSize)/2, (-1.0f*mSize)/2, (mSize*3)/2 );
        mPath.rCubicTo( (mSize*-0.4f)/2, (-0.6f* mSize)/2, (mSize*-0.4f)/2, (-2.1f*mSize)/2,(1.0f*mSize)/2, (-3* mSize)/2 ); 
        if(isBackward){
            mPath.transform(mMatrixMoon);
        }
        mPath.close();
        canvas.drawPath(mPath, paint); 
        mPath.reset();
    }
    
    /**
     * The full moon is a plain disc of radius mSize/1.1, about 91 pixels for mSize 100.
     */
    private void drawFullMoon(Canvas canvas, Paint paint){
        drawCenterCircle(canvas, paint, 1.1f);
        
    }
    
    private void drawFullMoonShadow(Canvas canvas, Paint paint){

        drawCenterCircleShadow(canvas, paint, 1.1f);
    }
    
    /**
     * Takes effect on the next frame, because draw looks up the color on every frame.
     */
    public void setColorTypeSun(int colorType){
        mColorTypeSun = colorType;
    }
    
    public void setColorTypeMoon(int colorType){
        mColorTypeMoon = colorType;
    }
    
    /**
     * Returns the hour stored by the last draw call, not the current clock hour.
     */
    public int getHour(){
        return mHour;
    }
    
    /**
     * These hours match the ones at which draw shows the moon.
     */
    public boolean isNight(){
        return (mHour >= 18 || (mHour >= 0 && mHour < 6));
    }
    
    /**
     * Adjusts mSize by adding a pixel offset to mDefaultSize, taken from the inverted size
     * preference.
     */
    public void setSize(){
        // Inverted: a stored value of 50 gives 50, and higher stored values give smaller prefSize.
        float prefSize = (100 - mPrefs.getInt("key_set_sun_size", 50));
        // 48 to 52 is a dead zone that keeps the default. Because it is checked first, the third
        // branch below only handles values from above 52 up to 80.
        if(prefSize <= 52 && prefSize >= 48){
            mSize = mDefaultSize;
        }else if(prefSize < 48){
            // Below 48 the size shrinks. A stored value of 60 gives prefSize 40 and therefore
            // mDefaultSize - 10, and a stored 100 gives mDefaultSize - 50.
            mSize = (mDefaultSize + prefSize - 50);
        }else if(prefSize > 50 && prefSize <= 80){
            // A stored value of 30 gives prefSize 70 and therefore mDefaultSize + 20.
            mSize = (mDefaultSize + prefSize*1 - 50);
        }else if(prefSize > 80){
            // Above 80 the offset doubles. A stored value of 10 gives prefSize 90 and therefore
            // mDefaultSize + 130, so moving from 80 to 81 jumps from +30 to +112.
            mSize = (mDefaultSize + prefSize*2 - 50);
        }
        Const.Log("SunAndMoon", "sun mSize = " + mSize);
        Const.Log("SunAndMoon", "mSIze pref  =" + mPrefs.getInt("key_set_sun_size", 50));
        Const.Log("SunAndMoon", "mSize = " + mSize);
    }
   
    public void setSunType(int type){
        // 0 draws the dotted ring, and any other value draws the triangular rays on the next sun
        // frame.
        mSunType = type;
        Const.Log("SunAndMoon", "type = " + type);
    }
    
    // Moon age in days, derived from the position within the synodic month (in seconds)
    public void setMoonAge(long time){
        // All of this is long arithmetic. The remainder is in seconds, and dividing by 8640 gives
        // whole tenths of a day. For example, a remainder of 86400 gives 10, plus 4 makes 14, and
        // the division below turns that into 1.4 days, which falls in the thinnest-crescent band.
        // A time before the reference second gives a negative remainder in Java, and so a negative
        // age.
        mMoonAge = (time/1000 - 929332980)%2551442/8640 + 4;
        // Dividing the float by 10 turns the tenths into days with one decimal, in the range 0.4
        // to 29.9 for non-negative remainders.
        mMoonAge /= 10;
        Const.Log("SunAndMoon", "moon age = " + mMoonAge);
    }
}
