/*
 * Mutable holder for one video's id, name, path and duration, all settable after construction.
 */
package com.norvonix.multiphoto.video.classes

class VideoData
{
    var videoId:Int=0
    var videoName:String=""
    var videoPath:String=""
    var duration:Long=0
}
