/*
 * Holds only the callback through which a chosen colour is handed back as an int.
 */
package com.bridalia.android.ColorPicker;

public class ColorPickerDialog2 {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
