/*
 * Preference entry whose dialog shows the clock tutorial layout, set in the constructor so it is
 * in place before the dialog first opens.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ClockSettingTutorialDialog extends DialogPreference {

    public ClockSettingTutorialDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.clock_setting_tutorial_dialog);
    }
}
