/*
 * Shows a dialog offering the full version of the app. Accepting opens a store search through a
 * market URI and finishes this activity when the user returns; declining finishes it at once.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

public class GetFullVersion extends Activity {
	
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The content view is set before the dialog is built, so the dialog appears over this
        // layout.
        setContentView(R.layout.main);
        getFullVersion();
    }
	
    private void getFullVersion() {
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    
    	Resources res = getResources();
    	
    	String title = res.getString(R.string.title_dialog_get_fullversion);
    	String summary = res.getString(R.string.summary_dialog_get_fullversion);
    	String btnOk = res.getString(R.string.button_get_fullversion);
    	String btnNg = res.getString(R.string.button_continue);
        // ダイアログの設定
      
        alertDialogBuilder.setTitle(title);          // タイトル
        alertDialogBuilder.setMessage(summary);   // メッセージ
        alertDialogBuilder.setIcon(R.drawable.full_version);    // アイコン設定
        // 肯定ボタン
        alertDialogBuilder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://search?q=pname:teldavel.android.wallpaper.weatherflow");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Started for a result only so that onActivityResult can close this activity once
                // the user comes back.
                startActivityForResult(intent, 0);
                
            }
        });
        // 否定ボタン
        alertDialogBuilder.setNegativeButton(btnNg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
        

        // ダイアログの作成
        AlertDialog alertDialog = alertDialogBuilder.create();

        // アラートダイアログの表示
        alertDialog.show();
    }
    
  	/**
  	 * Any returning request ends the activity, whatever its code or result.
  	 */
  	protected void onActivityResult(int requestCode, int resultCode, Intent resIntent){
  		super.onActivityResult(requestCode, resultCode, resIntent);
        finish();
  		
  	}
	
	
}
