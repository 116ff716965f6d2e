/*
 * Collects the wallpaper's shared constants (preference file name, effect type and color codes,
 * cloud counts) and a set of static helpers. The helpers pick a random rainbow color, load a clock
 * font from assets by index, measure the distance between two touch pointers, save bitmaps as JPEG
 * files and register them with MediaStore, delete the app's shared-preference files, and decode
 * bitmaps from content URIs. The public addImageAsApplication overloads build a file name and
 * timestamp, then delegate to the seven- or eight-argument overload, which writes the file first
 * and only then inserts the media row. LAST_ORIENTATION and INIT_STATE are mutable statics that
 * any caller in the process can read and change.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds only static members, so it is used without creating an instance.
 */
public class Const {

	/********************************************
	 * Shared Preferences
	 *********************************************/
	public static final String SHARED_PREFS_NAME =
		"teldavel.android.wallpaper.weatherflowfree";
	
	/**
	 * Debug log output; does nothing in this build.
	 * @param TAG
	 * @param LogTxt
	 */
	public static void Log(String TAG, String LogTxt){
	}
	
	/**
	 * Like Log, this and LogPrefs have empty bodies, so every logging call in this class has no
	 * effect.
	 */
	public static void eLog(String TAG, String LogTxt){
	}

	public static void LogPrefs(SharedPreferences prefs){
	}

	public static final String APPLICATION_NAME = "WeatherFlow";

	/**
	 * Its meaning is set by the code that compares colors against it; here it is only declared.
	 */
	public static final int UNSET_COLOR_CODE = 99999999;
	public static final int MAX_EFFECT_SHOW_COUNT = 20;
	public static final int AUTO_EFFECT_TIME = 20;
	public static final int AUTO_EFFECT_TIME_RAIN = 4;
	public static final int AUTO_EFFECT_TIME_SNOW = 3;
	public static final int REPEAT_INTERVAL = 200000;

	/**
	 * Cloud counts grow as the weather worsens: 25 sunny, 30 sunny-cloudy, 40 cloudy and 50 rainy.
	 */
	public static final int NUMBER_OF_CLOUD_SUNNY=25;
	public static final int NUMBER_OF_CLOUD_SUNNY_CLOUDY=30;

	public static final int NUMBER_OF_CLOUD_CLOUDY=40;
	public static final int NUMBER_OF_CLOUD_RAINY=50;
	
	/**
	 * Not final, so this and INIT_STATE act as process-wide mutable state shared by every class
	 * that touches them.
	 */
	public static int LAST_ORIENTATION = 0;
	public static boolean INIT_STATE = false;
	
	// effect type
	public static final int EFFECT_TYPE_SUNNY = 0;
	/**
	 * Single effects use codes 0 to 12; 100 marks a message effect, and 998 and 999 mark the
	 * combined weather and weather-plus-message choices.
	 */
	public static final int EFFECT_TYPE_CLOUD = 1;
	public static final int EFFECT_TYPE_RAIN = 2;
	public static final int EFFECT_TYPE_SNOW = 3;
	public static final int EFFECT_TYPE_THUNDER = 4;
	public static final int EFFECT_TYPE_SUNNY_NIGHT = 5;
	
	public static final int EFFECT_TYPE_OUTLINESTAR = 6;
	public static final int EFFECT_TYPE_HEXSTAR = 7;
	public static final int EFFECT_TYPE_CIRCLEFLARE = 8;
	public static final int EFFECT_TYPE_SHARPSTAR = 9;
	public static final int EFFECT_TYPE_CIRCLE = 10;
	public static final int EFFECT_TYPE_HEARTFLARE = 11;
	public static final int EFFECT_TYPE_NORMALHEART = 12;
	public static final int EFFECT_TYPE_MESSAGE = 100;
	public static final int EFFECT_TYPE_ALLWEATHER = 998;
	public static final int EFFECT_TYPE_ALLWEATHER_AND_MESSAGE = 999;
	
	
	
	/**
	 * Codes 0 to 9 are preset colors, and 999 is set apart from them for a custom color.
	 */
	public static final int EFFECT_COLOR_COLORFUL = 0;
	public static final int EFFECT_COLOR_PINK = 1;
	public static final int EFFECT_COLOR_BLUE = 2;
	public static final int EFFECT_COLOR_YELLOW = 3;
	public static final int EFFECT_COLOR_WHITE = 4;
	public static final int EFFECT_COLOR_GREEN = 5;
	public static final int EFFECT_COLOR_GOLD = 6;
	public static final int EFFECT_COLOR_TRICOLOUR = 7;
	public static final int EFFECT_COLOR_PURPLE = 8;
	public static final int EFFECT_COLOR_RAINBOW = 9;
	public static final int EFFECT_COLOR_CUSTOMIZE = 999;

	/**
	 * Reuses the numbers 0 to 4 with the same color names as the EFFECT_COLOR codes.
	 */
	public static final int BG_COLOR_COLORFUL = 0;
	public static final int BG_COLOR_PINK = 1;
	public static final int BG_COLOR_BLUE = 2;
	public static final int BG_COLOR_YELLOW = 3;
	public static final int BG_COLOR_WHITE = 4;
	
	/**
	 * Unlike the other codes these two are not final, so any code can reassign them.
	 */
	public static int EFFECT_DIRECTION_DOWN = 0;
	public static int EFFECT_DIRECTION_UP = 1;
	
	
	/**
	 * Returns a new three-element array of channel values from 0 to 255, chosen at random from
	 * seven fixed colors.
	 */
	public static int[] getRainbowColor() {		
		int[] colors ={0,0,0};
		// Math.random() is in [0,1), so the truncated index is 0 to 6. For example, 0.5 gives 3.5,
		// which gives 3 and the color {32,255,0}.
		int index = (int)(Math.random()*7);
		
		switch(index) {
		case 0:
			colors[0] = 255; colors[1] = 0; colors[2] = 122;
			break;
		case 1:
			colors[0] = 255; colors[1] = 91; colors[2] = 0;
			break;
		case 2:
			colors[0] = 255; colors[1] = 255; colors[2] = 0;
			break;
		case 3:
			colors[0] = 32; colors[1] = 255; colors[2] = 0;
			break;
		case 4:
			colors[0] = 0; colors[1] = 255; colors[2] = 255;
			break;
		case 5:
			colors[0] = 0; colors[1] = 0; colors[2] = 255;
			break;
		case 6:
			colors[0] = 155; colors[1] = 0; colors[2] = 255;
			break;
		// Never reached because the index cannot exceed 6; it repeats the case-0 color.
		default:
			colors[0] = 255; colors[1] = 0; colors[2] = 122;
			break;
		}
		return colors;
	}
	
	/**
	 * Maps a font index from 0 to 68 to one asset file under "font/". Any other index matches no
	 * case, so the method returns null without throwing.
	 */
	public static Typeface getClockFont(Context context, final int font) {
		Typeface typeface = null;
		try {
			switch(font) {
			case 0:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/EASTMARK.TTF");
				break;
			case 1:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/liqc.ttf");
				break;	
			case 2:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Sniglet.ttf");
				break;	
			case 3:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/GOSOUL__.TTF");
				break;	
			case 4:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/sybil green.ttf");
				break;	
			case 5:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Louisianne.ttf");
				break;	
			case 6:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/lockergnome.otf");
				break;	
			case 7:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/unity_titling.ttf");
				break;	
			case 8:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Picopixel.ttf");
				break;	
			case 9:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/ChopinScript.otf");
				break;	
			case 10:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/PenguinAttack.ttf");
				break;	
			case 11:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/fast_money.ttf");
				break;	
			case 12:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/BLKCHCRY.TTF");
				break;	
			case 13:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/monosquare_extended.ttf");
				break;	
			case 14:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/look_sir_droids.ttf");
				break;
			case 15:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Crayonnette.ttf");
				break;
			case 16:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/JuraBook.ttf");
				break;
			case 17:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/riesling.ttf");
				break;
			case 18:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/INKWELL_.TTF");
				break;
			case 19:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/earwig factory rg.otf");
				break;
			case 20:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/DESYREL_.ttf");
				break;
			case 21:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/HandyGeorge.ttf");
				break;
			case 22:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Steampuff.ttf");
				break;
			case 23:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/LITTLELO.TTF");
				break;
			case 24:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/FLORES.TTF");
				break;
			case 25:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/FLOWBOLD.TTF");
				break;
			case 26:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/DoppiaLinea.ttf");
				break;
			case 27:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Squared Display.ttf");
				break;
			case 28:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/RIOTSQUA.TTF");
				break;
			case 29:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Hole-HeartedRegular.ttf");
				break;
			case 30:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/HeartWhiteBecker.ttf");
				break;
			case 31:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/HeartBlack Becker.ttf");
				break;
			case 32:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Minnie.TTF");
				break;
			case 33:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Kill.ttf");
				break;
			case 34:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/PolkaLetterStamp.ttf");
				break;
			case 35:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Tatsea.ttf");
				break;
			case 36:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Patches.ttf");
				break;
			case 37:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Lumen-Full.ttf");
				break;
			case 38:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/PAPERWORK-Striped.otf");
				break;
			case 39:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/hillock.ttf");
				break;
			case 40:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/CandyHeart.ttf");
				break;
			case 41:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/SweetLove.ttf");
				break;
			case 42:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/solid 3d.ttf");
				break;
			case 43:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/bimasakti.ttf");
				break;
			case 44:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/SecretLoveLetters.ttf");
				break;
			case 45:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/purimonyorori2.ttf");
				break;
			case 46:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Gloop.ttf");
				break;
			case 47:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/KA-BLAMO!.ttf");
				break;
			case 48:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Powda.otf");
				break;
			case 49:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Hola_Bitch!.ttf");
				break;
			case 50:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Our First Kiss.otf");
				break;
			case 51:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/nee.ttf");
				break;
			case 52:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Miss Terious.ttf");
				break;
			case 53:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Stripes_BettyZhang.ttf");
				break;
			case 54:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/DISKOPIA.ttf");
				break;
			case 55:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/CutMeOut3.ttf");
				break;
			case 56:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Lancon.ttf");
				break;
			case 57:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/ROLLERBALL 1975.ttf");
				break;
			case 58:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Kari.ttf");
				break;
			case 59:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Nerd plus Dork=Nork.ttf");
				break;
			case 60:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/PWPerspective.ttf");
				break;
			case 61:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Turbineable.ttf");
				break;
			case 62:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Universum.ttf");
				break;
			case 63:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Iphis.ttf");
				break;
			case 64:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/___Devastation.ttf");
				break;
			case 65:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/Monday.ttf");
				break;
			case 66:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/getcoffee regular.otf");
				break;
			case 67:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/stencil-funk.ttf");
				break;
			case 68:
				typeface = Typeface.createFromAsset(context.getAssets(), "font/SudegnakNo2.ttf");
				break;
			}
		} catch(Exception e) {
			// fall back to a bold serif face when the asset cannot be loaded
			typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
		}
		
		return typeface;
	}
	
	
 	// distance between the first two pointers
 	public static float calcDistance(MotionEvent event) {
 		// Euclidean distance between pointers 0 and 1, for example (0,0) and (3,4) give 5. The
 		// event must hold at least two pointers, or getX(1) and getY(1) fail.
 		return (float) Math.sqrt(
 				(event.getX(0) - event.getX(1))
			   *(event.getX(0) - event.getX(1))
			   +(event.getY(0) - event.getY(1))
			   *(event.getY(0) - event.getY(1)));
 	}

	/**
	 * add a image
	 * @param cr ContentResolver
	 * @param source base Bitmap
	 * @return added image uri
	 */
	public static Uri addImageAsCamera(ContentResolver cr, Bitmap source) {
		// The current time supplies the file name. The gallery row's title and date are set by
		// insertImage itself, not by this value.
		final long dateTaken = System.currentTimeMillis();
		final String name = createName(dateTaken) + ".jpg";
		// Returns the content URI string that MediaStore.Images.Media.insertImage produces; it is
		// turned into a Uri on the next line.
		final java.lang.String uriString = MediaStore.Images.Media.insertImage(cr, source, name, null);
		
		return Uri.parse(uriString);
	}
	
 	/**
 	 * Uses name plus ".jpg" as both the title and the file name and sends no raw JPEG bytes. When
 	 * overwrite is true the eight-argument overload returns null and registers nothing.
 	 */
 	public static Uri addImageAsApplication(ContentResolver cr, final String directory,
			  final Bitmap source, final String name, final boolean overwrite) {
 		final long dateTaken = System.currentTimeMillis();
		final String filename = name + ".jpg";
		
		return addImageAsApplication(cr, filename, dateTaken, directory, filename, source, null, overwrite);
	}
	
 	/**
 	 * add a image to provider
 	 * @param cr ContentResolver
 	 * @param directory save directory
 	 * @param source base Bitmap
 	 * @return added image uri
 	 */
	public static Uri addImageAsApplication(ContentResolver cr, final String directory, final Bitmap source) {
		// The timestamp gives a unique name per second, so two saves within the same second share
		// a name. The second save then finds the file already present.
		final long dateTaken = System.currentTimeMillis();
		final String name = createName(dateTaken) + ".jpg";
		
		// Calls the seven-argument overload, which always inserts a media row when the file step
		// does not throw.
		return addImageAsApplication(cr, name, dateTaken, directory, name, source, null);
	}
 	
	/**
	 * Writes source as JPEG, or jpegData when source is null, into directory/filename, then
	 * inserts a MediaStore row whose DATA column holds that path. Returns null only when creating
	 * or writing the file throws an IOException.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, final String title,
											final long dateTaken,
											final String directory,
											final String filename,
											final Bitmap source, final byte[] jpegData) {
		OutputStream outputStream = null;
		// Built by plain string joining, so the directory should not end with a separator or the
		// stored path gets a double slash.
		String filePath = directory + "/" + filename;
		
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				// mkdirs creates any missing parents. Its result is not checked, so a failure
				// shows up later as an IOException from createNewFile.
				dir.mkdirs();
			}
			
			File file = new File(directory, filename);
			// createNewFile returns false when the file already exists. In that case nothing is
			// written, but the media row is still inserted for the existing file.
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					// Quality 90 on the 0 to 100 JPEG scale.
					source.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				} else {
					// Used when no Bitmap is given, so the bytes must already be encoded JPEG.
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			return null;
		} catch (IOException ex) {
			return null;
		} finally {
			// The stream is closed on every path, including the early null returns, and errors
			// from close are ignored.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		
		// The 7 is only an initial capacity; five columns are filled.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Stores the absolute file path so that the media row points at the file just written.
		values.put(MediaStore.Images.ImageColumns.DATA, filePath);
		
		// Returns whatever the resolver gives back for the inserted row.
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * add a image
	 * @param cr ContentResolver
	 * @param directory save directory
	 * @param source base Bitmap
	 * @param overwrite overwrite an existing file instead of registering a new image
	 * @return added image uri, or null when overwriting
	 */
	public static Uri addImageAsApplication(ContentResolver cr, final String title,
											final long dateTaken,
											final String directory,
											final String filename,
											final Bitmap source, final byte[] jpegData, final boolean overwrite) {
		// Same as the seven-argument overload, except that overwrite also lets an existing file be
		// replaced and turns off MediaStore registration.
		OutputStream outputStream = null;
		String filePath = directory + "/" + filename;
		
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			File file = new File(directory, filename);
			// A new file is written in either mode. An existing file is written only when
			// overwrite is true.
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				} else {
					outputStream.write(jpegData);
				}
			} else if (overwrite) {
				// The false append flag truncates the existing file, so the old content is fully
				// replaced rather than extended.
				outputStream = new FileOutputStream(file, false);
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				} else {
					outputStream.write(jpegData);
				}
			}	
		} catch (FileNotFoundException ex) {
			return null;
		} catch (IOException ex) {
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		
		// Registration depends only on the flag. A file newly created with overwrite true is still
		// not inserted into MediaStore.
		if (!overwrite) {
			ContentValues values = new ContentValues(7);
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
			values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.DATA, filePath);
			
			return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		// Reached only when overwrite is true, so callers cannot tell a successful overwrite from
		// a failure by the return value.
		return null;
	}
	
	/**
	 * Formats the timestamp as date, then underscore, then time fields joined by dots. Names made
	 * this way sort by capture time.
	 */
	private static String createName(long dateTaken) {
		return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
	}
	
	/**
	 * Deletes every entry in the app's shared_prefs directory, which removes all of the app's
	 * preference files and not only SHARED_PREFS_NAME.
	 */
	public static void deleteSharedPreferences(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo appInfo;
			// Flag 0 requests the basic ApplicationInfo, which is enough to read dataDir.
			appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
	    	// The trailing separator lets each child name be appended directly when building the
	    	// file paths below.
	    	String path = appInfo.dataDir +
					       File.separator +
					       "shared_prefs" +
					       File.separator;
	    	File targetDir = new File(path);
	    	
	    	Const.Log("COnst", "dir=" + targetDir);
	    	Const.Log("COnst", "dirlist=" + targetDir.list());
	    	if (targetDir.exists() && targetDir.isDirectory()) {
				// Checking for the directory first keeps list() from being iterated when the path
				// is absent or is a plain file.
				for (String child : targetDir.list()) {
					Const.Log("COnst", "file=" + child);
					// The boolean result of delete is ignored, so a file that cannot be removed is
					// skipped silently.
					new File(path + child).delete();
				}
			} else {
				Const.Log("AAA", "NO FILE or NOT DIR");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package name here only prints the trace and deletes
			// nothing.
			e.printStackTrace();
		}
	}
	
	
	/********************************************
	 * Bitmap<->Uri
	 *********************************************/
	/**
	 * Loads a content specified by the URI, and returns it as a bitmap.
	 * @param resolver content resolver
	 * @param imageUri image uri
	 * @return loaded bitmap
	 * @throws IOException An exception occurred opening the file
	 */
	public static Bitmap getBitmap(final ContentResolver resolver, final Uri imageUri) throws IOException {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution, so large images need memory for every
		// pixel.
		options.inSampleSize = 1;
		
		// openInputStream throws FileNotFoundException, an IOException, when the URI cannot be
		// opened, and that exception reaches the caller.
		InputStream inputStream = resolver.openInputStream(imageUri);
		// decodeStream returns null when the data cannot be decoded, and this method passes that
		// null on. The stream is closed even when decoding throws.
		try {
			return BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * Loads a content specified by the URI, and returns it as a bitmap.</br>
	 * Including reducing processing.
	 * @param resolver content resolver
	 * @param imageUri image uri
	 * @param sampleSize decoding sample size
	 * @return loaded bitmap
	 * @throws IOException An exception occurred opening the file
	 */
	public static Bitmap getBitmap(final ContentResolver resolver, final Uri imageUri,
			final int sampleSize) throws IOException {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Downscales while decoding. For example, 4 turns a 4000x3000 image into about 1000x750, a
		// sixteenth of the pixels.
		options.inSampleSize = sampleSize;
		
		// Like the full-size version, this returns null when the data cannot be decoded into a
		// bitmap.
		InputStream inputStream = resolver.openInputStream(imageUri);
		Bitmap resizeBitmap = BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();
		
		return resizeBitmap;
	}
	/********************************************
	 * Bitmap<->Uri
	 *********************************************/
	

}
