/*
 * A seek-bar preference. The dialog view is a new SeekBar set to the persisted int, or 50 if none
 * is stored. OK persists the bar's progress, and cancel leaves the stored value as it was.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Dialog preference with a SeekBar (0 to 100) that stores its position as an int on OK. The
 * default (android:defaultValue) is stored the first time the screen shows the preference.
 */
public class SizePreference extends DialogPreference {
	private SeekBar mSeekBar;

	public SizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// 50 is the default when android:defaultValue is absent, the same as the fallback in
		// onCreateDialogView.
		return a.getInt(index, 50);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// The default is written only when nothing is stored yet.
		if (!restoreValue) persistInt((Integer) defaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		mSeekBar = new SeekBar(getContext());
		// A new SeekBar is made each time the dialog opens, so it always starts from the stored
		// value.
		mSeekBar.setProgress(getPersistedInt(50));
		return mSeekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) persistInt(mSeekBar.getProgress());
	}
}
