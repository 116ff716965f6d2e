// Stand-in for the system's own wallpaper, which the host (Robolectric) does not hand out:
// getWallpaper() gives a plain two-colour picture, as a device gives the wallpaper set on it.
package host;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class HostApplication extends Application {
	private BitmapDrawable mWallpaper;

	/**
	 * Ignores any wallpaper set, unlike Android, whose getWallpaper() returns WallpaperManager's
	 * current wallpaper.
	 */
	@Override
	public Drawable getWallpaper() {
		if (mWallpaper == null) {
			Bitmap bitmap = Bitmap.createBitmap(480, 720, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.rgb(20, 60, 40));
			canvas.clipRect(0, 360, 480, 720);
			canvas.drawColor(Color.rgb(90, 60, 20));
			mWallpaper = new BitmapDrawable(getResources(), bitmap);
		}
		return mWallpaper;
	}
}
