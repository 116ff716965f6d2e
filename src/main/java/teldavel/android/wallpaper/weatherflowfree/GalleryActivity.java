/*
 * Starts an image pick as soon as it opens, then hands the picked image to the platform crop
 * action at twice the screen width by the screen height. It saves the cropped image's URI string
 * under "key_background_image" in the shared preferences. The two request codes tell
 * onActivityResult which step has returned, and the activity finishes after the crop step or after
 * any other result.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Calendar;

public class GalleryActivity extends PreferenceActivity {

	/**
	 * Request codes that route each returning result to the pick step or the crop step.
	 */
	private final static int PICKUP_GALLERY = 0;
	private final static int CROP_IMAGE = 1;

	private Display mDisplay;
	private int mDisplayWidth, mDisplayHeight;
	private String mImagePath;

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
		// Measured before the picker starts because the crop request later sizes its output from
		// these values.
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();

		// Creates the output folder the crop result is written into; mkdir makes only this last
		// directory.
		File outDir = new File(Environment.getExternalStorageDirectory(), "WeatherFlow");
		if(!outDir.exists()){
			outDir.mkdir();
		}

		// The millisecond timestamp gives each run its own file name, so an earlier wallpaper file
		// is not overwritten.
		mImagePath = Environment.getExternalStorageDirectory()+ "/WeatherFlow"+ "/wallpaper" + Calendar.getInstance().getTimeInMillis() + ".jpg";

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICKUP_GALLERY);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resIntent){
		super.onActivityResult(requestCode, resultCode, resIntent);

		/* selected from Gallery */
		if(requestCode == PICKUP_GALLERY && resIntent != null){
			Intent intent = new Intent("com.android.camera.action.CROP");
			File outputFile = new File(mImagePath);
			intent.setData(resIntent.getData());
			// Asks for an image twice the screen width at the same aspect. For example, a 480x800
			// screen gives a 960x800 output with aspect 960:800.
			intent.putExtra("outputX", mDisplayWidth * 2);
			intent.putExtra("outputY", mDisplayHeight);
		    intent.putExtra("aspectX", mDisplayWidth * 2);
		    intent.putExtra("aspectY", mDisplayHeight);
		    intent.putExtra("scale", true);
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + outputFile.getAbsolutePath()));
		    startActivityForResult(intent, CROP_IMAGE);
		}

		/* cropped image */
		else if(requestCode == CROP_IMAGE && resIntent != null){
			// A cancelled crop saves nothing, but the activity still finishes below.
			if(resultCode == Activity.RESULT_OK){
				try {
					Uri croppedImageUri;
					// The file the crop was asked to write, unless the result names another.
					String uriString = "file://" + new File(mImagePath).getAbsolutePath();
					
					// The cropped image URI may come back as the action or as the data
					if(resIntent.getAction() != null){
						// A URI passed back as the action takes priority over one passed back as
						// the data.
						croppedImageUri = Uri.parse(resIntent.getAction());
						uriString = croppedImageUri.toString();
					}

					else if(resIntent.getData() != null){
						croppedImageUri = resIntent.getData();
						uriString = croppedImageUri.toString();
					}
					
					SharedPreferences prefs = getApplicationContext().getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("key_background_image", uriString);
					editor.commit();

				} catch (Exception e) {
					Const.Log("croppedImageUri err 200", e.toString());
				}
			}
			finish();

		}else{
			// A null result intent from either step, or any other request code, ends the activity
			// without saving anything.
			finish();
		}
	}

}
