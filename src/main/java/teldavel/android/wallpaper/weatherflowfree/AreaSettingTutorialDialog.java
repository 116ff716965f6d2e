/*
 * Preference entry that opens a dialog; it sets no dialog layout itself, so the dialog holds only
 * what its XML attributes supply.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class AreaSettingTutorialDialog extends DialogPreference {

    public AreaSettingTutorialDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
