/*
 * A colour picker preference. Each time the dialog opens, onCreateDialogView rebuilds it from the
 * persisted colour. The swatches are buttons four to a row, each tagged with its colour int,
 * followed by an OFF button tagged Const.UNSET_COLOR_CODE. onClick copies the tapped tag into
 * mColor, and showColor repaints the label. onDialogClosed persists mColor only for the positive
 * button, so cancelling drops the pick.
 */
package teldavel.android.wallpaper.weatherflowfree;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog preference that stores a colour as an int: a tap on one of the R.color swatches picks it,
 * OFF picks Const.UNSET_COLOR_CODE, and OK stores the pick. The default (android:defaultValue) is
 * stored the first time the screen shows the preference.
 */
public class ColorPreference extends DialogPreference implements View.OnClickListener {
	/**
	 * Sixteen entries, so the swatches fill exactly four rows of four.
	 */
	private static final int[] COLORS = { R.color.white, R.color.black, R.color.red, R.color.hotpink,
			R.color.blackpink, R.color.cyan, R.color.lightcyan, R.color.paleturquoise,
			R.color.mediumturquoise, R.color.deepskyblue, R.color.bebyblue, R.color.madonnablue,
			R.color.blue_link, R.color.lightsteelblue, R.color.slategray, R.color.blackgray };
	private int mColor;
	private TextView mCurrent;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// White is the default when android:defaultValue is absent.
		return a.getInt(index, Color.WHITE);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// restoreValue is false when nothing is stored yet; the default is written only then, so a
		// stored colour is never overwritten here.
		if (!restoreValue) persistInt((Integer) defaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		// The dialog starts from the stored value each time it opens, so an earlier cancelled pick
		// does not carry over.
		mColor = getPersistedInt(Color.WHITE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCurrent = new TextView(context);
		layout.addView(mCurrent);
		TextView presets = new TextView(context);
		presets.setText(R.string.setting_default_color);
		layout.addView(presets);
		LinearLayout row = null;
		// Four swatches a row, then OFF on a row of its own.
		for (int i = 0; i <= COLORS.length; i++) {
			// i runs one past COLORS.length: indices 0 to 15 make four full rows, and i = 16
			// starts a fifth row that holds only OFF.
			if (i % 4 == 0) {
				row = new LinearLayout(context);
				layout.addView(row);
			}
			Button swatch = new Button(context);
			if (i < COLORS.length) {
				// The resource is resolved to an ARGB int when the dialog is built, and onClick
				// reads the tag back as the colour.
				swatch.setTag(context.getResources().getColor(COLORS[i]));
				swatch.setBackgroundColor((Integer) swatch.getTag());
			} else {
				swatch.setTag(Const.UNSET_COLOR_CODE);
				swatch.setText("OFF");
			}
			swatch.setOnClickListener(this);
			// Zero width with weight 1 shares each row equally, so the lone OFF button spans its
			// whole row.
			row.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		showColor();
		return layout;
	}

	public void onClick(View swatch) {
		mColor = (Integer) swatch.getTag();
		showColor();
	}

	/** The current pick: its colour behind the label, or OFF. */
	private void showColor() {
		boolean off = mColor == Const.UNSET_COLOR_CODE;
		mCurrent.setText(getContext().getString(R.string.setting_current_color) + (off ? " OFF" : ""));
		// With OFF, no colour is shown behind the label.
		mCurrent.setBackgroundColor(off ? Color.TRANSPARENT : mColor);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) persistInt(mColor);
	}
}
