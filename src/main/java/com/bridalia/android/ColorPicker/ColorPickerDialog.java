/*
 * Builds a colour chooser from an inflated layout with a seek bar for each ARGB channel and a
 * preview view. The constructor sets each bar from the initial colour and makes the dialog their
 * listener. Every bar change recomputes the colour from all four bars and repaints the preview.
 * The alpha bar starts hidden, and while it is hidden the colour is fully opaque.
 */
package com.bridalia.android.ColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.bridalia.android.R;

/**
 * A dialog with a bar for each channel and a preview of the colour.
 */
public class ColorPickerDialog extends AlertDialog implements
		SeekBar.OnSeekBarChangeListener {

	private final SeekBar mAlpha, mRed, mGreen, mBlue;
	private final View mPreview;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.color_layout, null);
		mAlpha = bar(layout, R.id.alpha_bar, Color.alpha(initialColor));
		mRed = bar(layout, R.id.red_bar, Color.red(initialColor));
		mGreen = bar(layout, R.id.green_bar, Color.green(initialColor));
		mBlue = bar(layout, R.id.blue_bar, Color.blue(initialColor));
		mPreview = layout.findViewById(R.id.color_preview);
		// Hiding alpha here also paints the preview for the first time, so the starting colour
		// shows before any bar moves.
		setAlphaSliderVisible(false);
		setView(layout);
	}

	private SeekBar bar(View layout, int id, int value) {
		SeekBar bar = (SeekBar) layout.findViewById(id);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
		return bar;
	}

	/** Without the alpha bar the colour is opaque. */
	public void setAlphaSliderVisible(boolean visible) {
		mAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
		mPreview.setBackgroundColor(getColor());
	}

	public int getColor() {
		// For example, initial 0x80112233 with the bar hidden gives 0xff112233. Showing the bar
		// brings back its 0x80.
		int alpha = mAlpha.getVisibility() == View.VISIBLE ? mAlpha.getProgress() : 255;
		return Color.argb(alpha, mRed.getProgress(), mGreen.getProgress(),
				mBlue.getProgress());
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mPreview.setBackgroundColor(getColor());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
