/*
 * Mutable holder for one album's id, name, path and count, all settable after construction.
 */
package com.norvonix.multiphoto.video.classes

class AlbumData
{
    var albumId: Int=0
    var albumName: String=""
    var albumPath: String=""
    var album_count: Int=0
}
