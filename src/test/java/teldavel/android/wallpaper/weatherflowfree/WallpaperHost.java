/*
 * Acts as the system side of a live wallpaper under Robolectric. The constructor creates
 * FlareLiveWallPaper, binds it, attaches an engine under a new token, then reads that engine out
 * of WallpaperService's active engines by reflection. The host is also the SurfaceHolder that
 * show() gives the engine. Each lockCanvas returns a canvas over mDrawing that records the texts
 * drawn on it, and each unlockCanvasAndPost copies that bitmap into mPosted, counts the frame and
 * wakes any waiters. mPosted also serves as the lock between the engine's drawing and tests
 * calling nextFrame or texts. The calls run in this order: constructor, show, any waits, then
 * close.
 */
package teldavel.android.wallpaper.weatherflowfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ImageReader;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Plays the Android system's part for the wallpaper, and no more: binds FlareLiveWallPaper,
 * attaches an engine through the service's binder, and gives the engine a surface whose frames
 * land in a bitmap (the engine's own surface draws no readable pixels under the host).
 */
final class WallpaperHost implements SurfaceHolder {
	/**
	 * The one size given to attach, to onSurfaceChanged and to every buffer below; all of them
	 * must agree.
	 */
	final int width = 480, height = 720;
	final FlareLiveWallPaper service;
	final FlareLiveWallPaper.WallpaperEngine engine;

	/**
	 * Used only to supply a real Surface through getSurface; frames are never read back from it.
	 */
	private final ImageReader mReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
	/**
	 * lockCanvas hands out canvases over this bitmap, and each post copies it into mPosted.
	 */
	private final Bitmap mDrawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	/**
	 * The last posted frame, and also the monitor that guards mFrames and mPostedTexts.
	 */
	private final Bitmap mPosted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	/**
	 * Counts posts; nextFrame waits for it to reach a target.
	 */
	private int mFrames = 0;
	// The texts of the frame being drawn and of the last posted frame, each with its colour.
	private Map<String, Integer> mTexts = new LinkedHashMap<String, Integer>();
	/**
	 * Starts as the same map as mTexts, so texts() gives an empty map rather than null before the
	 * first post.
	 */
	private Map<String, Integer> mPostedTexts = mTexts;

	WallpaperHost() throws Exception {
		service = Robolectric.buildService(FlareLiveWallPaper.class).create().get();
		IBinder binder = service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE));
		IBinder token = new Binder();
		// Attaching through the binder interface makes WallpaperService build its engine wrapper
		// under this token.
		IWallpaperService.Stub.asInterface(binder).attach(new Connection(), token,
				WindowManager.LayoutParams.TYPE_WALLPAPER, false, width, height, new Rect(), 0,
				WallpaperManager.FLAG_SYSTEM, null);
		// Idling runs what attach posted, so the engine exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Field engines = WallpaperService.class.getDeclaredField("mActiveEngines");
		engines.setAccessible(true);
		// The wrapper is keyed by the token, so it must be the same Binder object that was passed
		// to attach.
		Object wrapper = ((Map<?, ?>) engines.get(service)).get(token);
		engine = (FlareLiveWallPaper.WallpaperEngine) field(wrapper, "mEngine");
	}

	/** A private field of the wallpaper's parts, read as a test's only way into their state. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's exact class, so a field declared in a
		// superclass fails with NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The system's steps once the wallpaper is shown: a surface, its size, visible. */
	void show() {
		// Created, then sized, then made visible, so the engine has a surface and a size before it
		// is told to draw.
		engine.onSurfaceCreated(this);
		engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	/** Ends the surface and the engine, which stop LivePaint. */
	void close() {
		engine.onSurfaceDestroyed(this);
		engine.onDestroy();
		// The reader is closed last, after the engine has let go of its surface.
		mReader.close();
	}

	/** Waits until the wallpaper has posted this many more frames, then copies the last one. */
	Bitmap nextFrame(int frames) throws InterruptedException {
		synchronized (mPosted) {
			// The target counts from the frames already posted, so nextFrame(1) waits for a post
			// made after the call, not an older one.
			int target = mFrames + frames;
			// Gives up after 20 seconds in all; wait(500) wakes at least every half second to
			// recheck the time, and a post's notifyAll wakes it sooner.
			long end = System.currentTimeMillis() + 20000;
			while (mFrames < target && System.currentTimeMillis() < end) {
				mPosted.wait(500);
			}
			if (mFrames < target) throw new AssertionError("the wallpaper drew no frame");
			// The copy gives the caller a frame that later posts cannot overwrite.
			return mPosted.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public Surface getSurface() {
		return mReader.getSurface();
	}

	/** The texts the last posted frame drew, each with its colour. */
	Map<String, Integer> texts() {
		synchronized (mPosted) {
			return new LinkedHashMap<String, Integer>(mPostedTexts);
		}
	}

	public Canvas lockCanvas() {
		// A new map for each frame is captured by the canvas below, so texts drawn after a later
		// lock go to that frame's map while mPostedTexts keeps the finished one.
		final Map<String, Integer> texts = mTexts = new LinkedHashMap<String, Integer>();
		return new Canvas(mDrawing) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// A text drawn twice keeps one entry in its first-drawn position, with the later
				// colour.
				texts.put(text, paint.getColor());
				super.drawText(text, x, y, paint);
			}
		};
	}

	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public void unlockCanvasAndPost(Canvas canvas) {
		synchronized (mPosted) {
			// The copy, the text swap and the count all happen under the lock, so a waiter never
			// sees a half-copied frame or a count that runs ahead of its pixels.
			new Canvas(mPosted).drawBitmap(mDrawing, 0, 0, null);
			mPostedTexts = mTexts;
			mFrames++;
			mPosted.notifyAll();
		}
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, width, height);
	}

	public boolean isCreating() {
		return false;
	}

	/**
	 * Callbacks are dropped; the engine gets surface events only from show() and close().
	 */
	public void addCallback(Callback callback) {}
	public void removeCallback(Callback callback) {}
	public void setType(int type) {}
	public void setFixedSize(int width, int height) {}
	public void setSizeFromLayout() {}
	public void setFormat(int format) {}
	public void setKeepScreenOn(boolean screenOn) {}

	/** The system side of the attach: it takes what the engine reports and does nothing. */
	private static class Connection extends IWallpaperConnection.Stub {
		public void attachEngine(IWallpaperEngine engine, int displayId) {}
		public void engineShown(IWallpaperEngine engine) {}
		public ParcelFileDescriptor setWallpaper(String name) { return null; }
		public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {}
		public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {}
	}
}
