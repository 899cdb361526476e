/*
 * A pinch-zoom handler that multiplies the FreeCropView class-wide scale by each gesture step and
 * clamps it between 0.1 and 5. It then redraws the given view.
 */
package com.ixdetix.video.photo.utils

import android.view.ScaleGestureDetector

import com.ixdetix.video.photo.classes.FreeCropView

class ScaleGestureListener(internal var freeCrop: FreeCropView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {

        // The step is multiplicative, so a scale of 2.0 with a factor of 1.5 becomes 3.0.
        FreeCropView.scaleValue *= scaleGestureDetector.scaleFactor
        // Don't let the object get too small or too large.
        FreeCropView.scaleValue = Math.max(0.1f, Math.min(FreeCropView.scaleValue, 5.0f))
        freeCrop.invalidate()
        return true
    }
}
