/*
 * Runs the wallpaper in a WallpaperHost for about three seconds, then saves the next posted frame
 * as a PNG so the drawn result can be viewed outside the tests.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Pstart): the host binds and shows the wallpaper, lets it draw for a few
 * seconds, writes the last frame to target/wallpaper-frame.png and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
	@Test
	public void start() throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.show();
		Thread.sleep(3000);
		// Waited for before close, because no frames are posted once the engine has ended.
		Bitmap frame = host.nextFrame(1);
		host.close();
		File png = new File("target/wallpaper-frame.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wallpaper frame written to " + png);
	}
}
