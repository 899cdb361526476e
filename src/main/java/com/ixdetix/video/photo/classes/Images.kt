package com.ixdetix.video.photo.classes

/**
 * A photo laid over the video, shown from start_time to end_time (milliseconds).
 */
class Images {
    /**
     * Fields start empty or 0 and are filled in by the caller.
     */
    var id: String = ""
    var imagePath: String = ""
    var start_time: Int = 0
    var end_time: Int = 0
}
