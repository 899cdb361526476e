/*
 * Callback that hands the chosen Typeface to the listener whenever a text style changes.
 */
package com.ixdetix.video.photo.classes

import android.graphics.Typeface

interface TextStyleListener {
    fun onStyleChanged(style: Typeface)
}
