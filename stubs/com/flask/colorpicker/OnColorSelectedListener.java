// Replacement for the flask colour picker's OnColorSelectedListener: told the colour picked when a touch ends.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
