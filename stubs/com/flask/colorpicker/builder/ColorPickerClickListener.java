// Stand-in for the colour picker's ColorPickerClickListener: told the chosen colour on OK.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int selectedColor, Integer[] allColors);
}
