// Stand-in for the colour picker's OnColorSelectedListener: told when a colour is touched.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
