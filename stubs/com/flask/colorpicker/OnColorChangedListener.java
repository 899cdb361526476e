// Replacement for the flask colour picker's OnColorChangedListener: told each colour the wheel moves to.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
