package com.ixdetix.video.photo.utils

object ColorUtils {
    /**
     * A new list on every call, so a caller may add its own entries.
     */
    fun lstColorForBrush(): ArrayList<String> = arrayListOf(
        "#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
        "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
        "#FFC107", "#FF9800", "#FF5722", "#795548"
    )
}
