/*
 * Maps names to bitmaps through weak references, so a bitmap that nothing else holds may be
 * reclaimed. After that, getImage returns null, just as it does for an unknown name. The map is
 * static and shared by the whole process, and setImage with an existing name replaces that entry.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageCache {
	  private static HashMap<String, WeakReference<Bitmap>> cache = 
		    new HashMap<String, WeakReference<Bitmap>>();

		  //画像の取得
		  public static Bitmap getImage(String name){
		    Bitmap ret = null;
		    WeakReference<Bitmap> reference = cache.get(name);
		    if(reference!=null){
		      ret = reference.get();
		    }   
		    return ret;
		  }   

		  //キャッシュに画像を保持
		  public static void setImage(String name, Bitmap image){
		    cache.put(name, new WeakReference<Bitmap>(image)); 
		  }   
}
