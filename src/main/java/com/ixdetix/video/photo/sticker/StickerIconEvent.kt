/*
 * Actions bound to sticker corner icons. StickerView calls onActionMove while a finger drags from
 * an icon and onActionUp when it lifts. Delete removes the current sticker on release, zoom scales
 * and turns it during the drag and then reports, and flip mirrors it on release.
 */
package com.ixdetix.video.photo.sticker

import android.view.MotionEvent

/**
 * What touching a BitmapStickerIcon does to the StickerView's current sticker.
 */
interface StickerIconEvent {
    /**
     * Empty by default, so only icons that follow the drag override it.
     */
    fun onActionMove(view: StickerView, event: MotionEvent) {}
    fun onActionUp(view: StickerView, event: MotionEvent)
}

class DeleteIconEvent : StickerIconEvent {
    override fun onActionUp(view: StickerView, event: MotionEvent) {
        view.removeCurrentSticker()
    }
}

class ZoomIconEvent : StickerIconEvent {
    override fun onActionMove(view: StickerView, event: MotionEvent) {
        view.zoomAndRotateCurrentSticker(event)
    }

    override fun onActionUp(view: StickerView, event: MotionEvent) {
        // No report is made when no sticker is current.
        view.currentSticker?.let { view.operationListener?.onStickerZoomFinished(it) }
    }
}

class FlipHorizontallyEvent : StickerIconEvent {
    override fun onActionUp(view: StickerView, event: MotionEvent) {
        view.flipCurrentSticker()
    }
}
