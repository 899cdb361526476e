/*
 * Taps each home choice on one activity and checks that it sets Constant.SelectEditVideo and
 * starts the album screen: false for add photo and true for edit video. Since both taps share the
 * activity, the second choice must overwrite the first one's flag.
 */
package com.ixdetix.video.photo

import android.view.View
import com.ixdetix.video.photo.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun eachChoiceSetsTheEditKindAndOpensTheAlbums() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        for ((id, editVideo) in listOf(R.id.rel_add_photo to false, R.id.rel_edit_video to true)) {
            activity.findViewById<View>(id).performClick()
            assertEquals(editVideo, Constant.SelectEditVideo)
            assertEquals(AlbumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
