/*
 * Screen for choosing an edit mode. Each of the two tiles records its choice in
 * Constant.SelectEditVideo and opens AlbumActivity, and the back arrow finishes the screen. The
 * running instance is kept in the companion's homeActivity so another screen can finish it:
 * onCreate sets it, and onDestroy clears it only if it still points here. Enter and exit
 * transitions from AppConstants frame both opening and closing.
 */
package com.ixdetix.video.photo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixdetix.video.photo.utils.Constant

/**
 * Chooses the kind of edit: decorate the video, or lay timed photos over it. Either opens the albums.
 */
class HomeActivity : AppCompatActivity() {

    var push_animation: Animation? = null
    var iv_back: ImageView? = null
    var rel_edit_video: RelativeLayout? = null
    var rel_add_photo: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        // requestWindowFeature has to run before setContentView, because the window refuses
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_home)
        // VideoViewActivity finishes this screen through the companion.
        homeActivity = this
        // Loaded once here and shared by every button's press animation.
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push)

        iv_back = findViewById(R.id.iv_back)
        rel_edit_video = findViewById(R.id.rel_edit_video)
        rel_add_photo = findViewById(R.id.rel_add_photo)

        // The !! uses rely on these ids existing in activity_home; a missing id would throw here.
        iv_back!!.setOnClickListener {
            it.startAnimation(push_animation)
            onBackPressed()
        }
        rel_edit_video!!.setOnClickListener { AlbumScreen(it, true) }
        rel_add_photo!!.setOnClickListener { AlbumScreen(it, false) }
    }

    // TrimActivity reads the choice after trimming: true opens VideoEditorActivity, false AddPhotoActivity.
    private fun AlbumScreen(view: View, editVideo: Boolean) {
        view.startAnimation(push_animation)
        // The flag is a shared static, so the tile tapped last decides which editor follows
        // trimming.
        Constant.SelectEditVideo = editVideo
        startActivity(Intent(this, AlbumActivity::class.java))
    }

    override fun onBackPressed() {
        finish()
        // Called after finish so the exit transition replaces the default closing animation.
        AppConstants.overridePendingTransitionExit(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops a newer instance, created before this one is destroyed, from
        // being cleared.
        if (homeActivity === this) homeActivity = null
    }

    companion object {
        var homeActivity: HomeActivity? = null
    }
}
