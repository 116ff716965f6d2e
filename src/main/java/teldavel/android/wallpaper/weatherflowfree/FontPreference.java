/*
 * Lets the user pick one of a fixed list of bundled fonts for the preference this dialog is bound
 * to. The chosen row's index is stored as a string in the shared preferences file named by
 * Const.SHARED_PREFS_NAME. When the dialog is built, the font asset paths and their sample texts
 * are copied into two parallel lists, and the adapter draws each row in its own typeface from
 * those lists. The previously saved row is preselected, and tapping a row writes the new index and
 * closes the dialog. Because only the index is stored, reordering or inserting fonts changes which
 * font an existing saved value points to.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FontPreference extends DialogPreference
implements DialogInterface.OnClickListener {
	/**
	 * Kept so the preferences, the asset manager and toasts can be reached from the dialog
	 * callbacks and the adapter.
	 */
	private Context mContext;
	private String mKey;

	private Typeface mTface;
	/**
	 * Opened once in the constructor and read both when the dialog is built and each time the
	 * adapter draws a row.
	 */
	SharedPreferences mPrefs;
	
	public FontPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mPrefs = mContext.getSharedPreferences(
				Const.SHARED_PREFS_NAME,Context.MODE_PRIVATE);
		
	}
	
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Cached because onClick and the adapter read and write the stored index under this key.
        mKey = getKey();
		
        // The insertion order of this map fixes each font's row index, and that index is what gets
        // stored. Every entry shows the same sample text, so the rows differ only by typeface.
        LinkedHashMap<String,String> fonts = new LinkedHashMap<String, String>();
        
        fonts.put("font/EASTMARK.TTF", "12:34am Sunday");
        fonts.put("font/liqc.ttf", "12:34am Sunday");
        fonts.put("font/Sniglet.ttf", "12:34am Sunday");
        fonts.put("font/GOSOUL__.TTF", "12:34am Sunday");
        fonts.put("font/sybil green.ttf", "12:34am Sunday");
        fonts.put("font/Louisianne.ttf", "12:34am Sunday");
        fonts.put("font/lockergnome.otf", "12:34am Sunday");
        fonts.put("font/unity_titling.ttf", "12:34am Sunday");
        fonts.put("font/Picopixel.ttf", "12:34am Sunday");
        fonts.put("font/ChopinScript.otf", "12:34am Sunday");
        fonts.put("font/PenguinAttack.ttf", "12:34am Sunday");
        fonts.put("font/fast_money.ttf", "12:34am Sunday");
        fonts.put("font/BLKCHCRY.TTF", "12:34am Sunday");
        fonts.put("font/monosquare_extended.ttf", "12:34am Sunday");
        fonts.put("font/look_sir_droids.ttf", "12:34am Sunday");

        fonts.put("font/Crayonnette.ttf", "12:34am Sunday");
        fonts.put("font/JuraBook.ttf", "12:34am Sunday");
        fonts.put("font/riesling.ttf", "12:34am Sunday");
        fonts.put("font/INKWELL_.TTF", "12:34am Sunday");
        fonts.put("font/earwig factory rg.otf", "12:34am Sunday");
        fonts.put("font/DESYREL_.ttf", "12:34am Sunday");
        fonts.put("font/HandyGeorge.ttf", "12:34am Sunday");
        fonts.put("font/Steampuff.ttf", "12:34am Sunday");
        fonts.put("font/LITTLELO.TTF", "12:34am Sunday");
        fonts.put("font/FLORES.TTF", "12:34am Sunday");
        fonts.put("font/FLOWBOLD.TTF", "12:34am Sunday");
        fonts.put("font/DoppiaLinea.ttf", "12:34am Sunday");
        fonts.put("font/Squared Display.ttf", "12:34am Sunday");
        fonts.put("font/RIOTSQUA.TTF", "12:34am Sunday");
        fonts.put("font/Hole-HeartedRegular.ttf", "12:34am Sunday");
        fonts.put("font/HeartWhiteBecker.ttf", "12:34am Sunday");
        fonts.put("font/HeartBlack Becker.ttf", "12:34am Sunday");
        fonts.put("font/Minnie.TTF", "12:34am Sunday");
        fonts.put("font/Kill.ttf", "12:34am Sunday");
        fonts.put("font/PolkaLetterStamp.ttf", "12:34am Sunday");
        fonts.put("font/Tatsea.ttf", "12:34am Sunday");
        fonts.put("font/Patches.ttf", "12:34am Sunday");
        fonts.put("font/Lumen-Full.ttf", "12:34am Sunday");
        fonts.put("font/PAPERWORK-Striped.otf", "12:34am Sunday");
        fonts.put("font/hillock.ttf", "12:34am Sunday");
        fonts.put("font/CandyHeart.ttf", "12:34am Sunday");
        
        fonts.put("font/SweetLove.ttf", "12:34am Sunday");
        
        fonts.put("font/solid 3d.ttf", "12:34am Sunday");
        fonts.put("font/bimasakti.ttf", "12:34am Sunday");
        fonts.put("font/SecretLoveLetters.ttf", "12:34am Sunday");
        
        fonts.put("font/purimonyorori2.ttf", "12:34am Sunday");
        
        fonts.put("font/Gloop.ttf", "12:34am Sunday");
        fonts.put("font/KA-BLAMO!.ttf", "12:34am Sunday");
        fonts.put("font/Powda.otf", "12:34am Sunday");
        fonts.put("font/Hola_Bitch!.ttf", "12:34am Sunday");
        fonts.put("font/Our First Kiss.otf", "12:34am Sunday");
        fonts.put("font/nee.ttf", "12:34am Sunday");

        fonts.put("font/Miss Terious.ttf", "12:34am Sunday");
        fonts.put("font/Stripes_BettyZhang.ttf", "12:34am Sunday");

        fonts.put("font/DISKOPIA.ttf", "12:34am Sunday");

        fonts.put("font/CutMeOut3.ttf", "12:34am Sunday");
        fonts.put("font/Lancon.ttf", "12:34am Sunday");
        fonts.put("font/ROLLERBALL 1975.ttf", "12:34am Sunday");
        fonts.put("font/Kari.ttf", "12:34am Sunday");
        fonts.put("font/Nerd plus Dork=Nork.ttf", "12:34am Sunday");
        fonts.put("font/PWPerspective.ttf", "12:34am Sunday");
        fonts.put("font/Turbineable.ttf", "12:34am Sunday");
        fonts.put("font/Universum.ttf", "12:34am Sunday");
        fonts.put("font/Iphis.ttf", "12:34am Sunday");
        fonts.put("font/___Devastation.ttf", "12:34am Sunday");
        fonts.put("font/Monday.ttf", "12:34am Sunday");
        fonts.put("font/getcoffee regular.otf", "12:34am Sunday");
        fonts.put("font/stencil-funk.ttf", "12:34am Sunday");
        fonts.put("font/SudegnakNo2.ttf", "12:34am Sunday");
        
		// Recreated each time the dialog is prepared, so the lists never hold rows left over from
		// an earlier opening.
		m_fontPaths = new ArrayList<String>();
		m_sampleTexts = new ArrayList<String>();

        // onClick saves the row's index, so the saved index marks the row.
        String selectedFontIndex = mPrefs.getString(mKey, "");
        
		int idx = 0;
		// Stays 0 when no index is stored or the stored index matches no row, so the first font is
		// preselected. For example, a stored "3" matches at idx 3 and preselects the fourth font.
		int checked_item = 0;
		// Walking in map order keeps index i of m_fontPaths and m_sampleTexts on the same font.
		for (String path : fonts.keySet())
		{
			if (String.valueOf(idx).equals(selectedFontIndex))
				checked_item = idx;
			m_fontPaths.add(path);
			m_sampleTexts.add(fonts.get(path));
			idx++;
		}
		
		FontAdapter adapter = new FontAdapter();
		
		// The adapter supplies the rows, this class receives the tap, and checked_item marks the
		// saved row.
		builder.setSingleChoiceItems(adapter, checked_item, this);
        // A null label removes the positive button, so a choice is made by tapping a row alone.
        builder.setPositiveButton(null, null);
    }
    
    
    /**
     * Only a value that indexes a row is saved. Negative values, which dialog buttons use, fall
     * through and nothing is written.
     */
    public void onClick(DialogInterface dialog, int which) {
      if (which >= 0 && which < m_fontPaths.size()) {
            try {
				SharedPreferences prefs = mContext.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.remove(mKey);
		        // Saves the zero-based row position as text. For example, tapping the third row
		        // stores "2", which getView later parses back with Integer.parseInt.
		        editor.putString(mKey, String.valueOf(which));
		        editor.commit();
            } catch (Exception e) {
                Toast.makeText(mContext, "er", Toast.LENGTH_SHORT);
            }
      
            // Closes the dialog right after a valid pick, since there is no confirm button.
            dialog.dismiss();
        }
    }
    
    /**
     * Parallel lists filled in onPrepareDialogBuilder, in which position i describes the same font
     * in both.
     */
    private List<String> m_sampleTexts,m_fontPaths;
    /**
     * Adapter over m_sampleTexts, whose positions line up with m_fontPaths.
     */
    public class FontAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_sampleTexts.size();
        }

        @Override
        public Object getItem(int position) {
            return m_sampleTexts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when the list passes one in; otherwise inflates the
            // platform's single-line dialog item row.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = 
                    (LayoutInflater)getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.select_dialog_item, 
                        parent, false);
            }
            
            if (view != null) {
                TextView tv = (TextView)view.findViewById(android.R.id.text1);
                try{
	                // Creates the typeface from assets on every draw of a row. Any failure falls
	                // back to the serif face so the row still renders. mTface holds only the
	                // typeface of the row drawn last.
	                if(!"Typeface.SERIF".equals(m_fontPaths.get(position)))
	                	mTface = Typeface.createFromAsset(mContext.getAssets(),m_fontPaths.get(position));
	                else
	                	mTface = Typeface.SERIF;
                }catch(Exception e){
                	mTface = Typeface.SERIF;
	                Toast.makeText(mContext, "er typefaqce", Toast.LENGTH_SHORT);

                }
                
                tv.setTypeface(mTface);
                tv.setText(m_sampleTexts.get(position));
                // The stored preference is the index of the selected font
                int fontNo = Integer.parseInt(mPrefs.getString(mKey,"0"));
                // The saved row is shown cyan and every other row is set back to white, so a
                // recycled view cannot keep another row's cyan.
                if(fontNo == position){
	                tv.setText(m_sampleTexts.get(position));
	                tv.setBackgroundColor(Color.CYAN);
                }else
	                tv.setBackgroundColor(Color.WHITE);

            }
            return view;
        }
    }
    
    
}
