/*
 * Holds the slide transitions used when screens open and close, and an API level check.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.os.Build

object AppConstants {
    fun overridePendingTransitionEnter(activity: Activity) {
        activity.overridePendingTransition(
            R.anim.activity_slide_from_right,
            R.anim.activity_slide_to_left
        )
    }

    fun overridePendingTransitionExit(activity: Activity) {
        activity.overridePendingTransition(
            R.anim.activity_slide_from_left,
            R.anim.activity_slide_to_right
        )
    }

    /**
     * True from API 30 up; API 29 gives false.
     */
    fun isSdkHigherThan29(): Boolean = Build.VERSION.SDK_INT > 29
}
