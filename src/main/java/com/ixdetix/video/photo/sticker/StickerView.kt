/*
 * Overlay editor for stickers. addSticker appends and selects one, place fits it to half the view
 * once a size is known, and onDraw paints the list in order with the current sticker's border and
 * icons on top. ACTION_DOWN snapshots the finger position and the matrix in downMatrix, and each
 * move rebuilds the matrix from that snapshot instead of adding up small steps. A down on an icon
 * hands the gesture to its iconEvent; otherwise the topmost sticker under the finger is dragged,
 * or counts as clicked if the finger stayed within touch slop.
 */
package com.ixdetix.video.photo.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

/**
 * Draws its stickers in order over the video. A touch selects a sticker and a drag moves it; the
 * selected one gets a border and the icons. Locked, it draws only the stickers and takes no touches.
 */
class StickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * List order is draw order: the last sticker is drawn on top and wins hit tests.
     */
    val stickers = ArrayList<Sticker>()
    var currentSticker: Sticker? = null
        private set
    /**
     * Internal so that the icon events can report through it.
     */
    internal var operationListener: OnStickerOperationListener? = null
    private var icons: List<BitmapStickerIcon> = emptyList()
    private var locked = false
    /**
     * Stickers added before layout, with their requested positions; onSizeChanged places them and
     * empties the map.
     */
    private val unplaced = HashMap<Sticker, Int>()

    private val density = resources.displayMetrics.density
    /**
     * Used both as the icons' drawn radius and as their touch radius.
     */
    private val iconRadius = 20 * density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2 * density
    }

    private val downMatrix = Matrix()
    private var downX = 0f
    private var downY = 0f
    private var moved = false
    private var touchedIcon: BitmapStickerIcon? = null
    private var lastClicked: Sticker? = null
    private var lastClickTime = 0L

    interface OnStickerOperationListener {
        fun onStickerAdded(sticker: Sticker)
        fun onStickerClicked(sticker: Sticker)
        fun onStickerDeleted(sticker: Sticker)
        fun onStickerDragFinished(sticker: Sticker)
        fun onStickerTouchedDown(sticker: Sticker)
        fun onStickerZoomFinished(sticker: Sticker)
        fun onStickerFlipped(sticker: Sticker)
        fun onStickerDoubleTapped(sticker: Sticker)
    }

    fun setOnStickerOperationListener(listener: OnStickerOperationListener) {
        operationListener = listener
    }

    fun setIcons(icons: List<BitmapStickerIcon>) {
        this.icons = icons
        invalidate()
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        invalidate()
    }

    /**
     * Position is a set of flags: 1 centre, 2 top, 4 bottom, 8 left, 16 right; a side flag moves the
     * sticker to that edge, the other axis stays centred (2: top edge, centred across). The sticker
     * is scaled to fit half the view.
     */
    fun addSticker(sticker: Sticker, position: Int = 1) {
        stickers.add(sticker)
        // Placing needs the view size, so before layout the position waits in unplaced.
        if (width > 0 && height > 0) place(sticker, position) else unplaced[sticker] = position
        // The new sticker always becomes current, even if another one was selected.
        currentSticker = sticker
        invalidate()
        operationListener?.onStickerAdded(sticker)
    }

    private fun place(sticker: Sticker, position: Int) {
        // Example: view 1000 x 600 and sticker 400 x 400 give min(2.5, 1.5) / 2 = 0.75, a 300 x
        // 300 box centred at x 350, y 150; position 2 or 16 gives y 0 and x 700.
        val scale = min(width / sticker.width.toFloat(), height / sticker.height.toFloat()) / 2
        val w = sticker.width * scale
        val h = sticker.height * scale
        var x = (width - w) / 2
        var y = (height - h) / 2
        if (position and 2 != 0) y = 0f
        if (position and 4 != 0) y = height - h
        if (position and 8 != 0) x = 0f
        if (position and 16 != 0) x = width - w
        // setScale replaces the whole matrix, so placing a sticker again starts from scratch.
        sticker.matrix.setScale(scale, scale)
        sticker.matrix.postTranslate(x, y)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The map is emptied after placing, so later size changes leave stickers where they are.
        unplaced.forEach { (sticker, position) -> place(sticker, position) }
        unplaced.clear()
    }

    // Puts the given sticker where the current one is, with the current one's matrix.
    fun replace(sticker: Sticker?) {
        val current = currentSticker ?: return
        if (sticker == null) return
        // The copied matrix keeps position, scale, turn and flip; content of another size grows or
        // shrinks from the same mapped top-left corner.
        sticker.matrix.set(current.matrix)
        // Same index, so the new sticker keeps the old one's place in the draw order.
        stickers[stickers.indexOf(current)] = sticker
        currentSticker = sticker
        invalidate()
    }

    internal fun removeCurrentSticker() {
        val sticker = currentSticker ?: return
        stickers.remove(sticker)
        // Nothing is selected afterwards, so the border and icons disappear until the next touch.
        currentSticker = null
        invalidate()
        operationListener?.onStickerDeleted(sticker)
    }

    internal fun flipCurrentSticker() {
        val sticker = currentSticker ?: return
        // preScale flips in the sticker's own coordinates about its box centre, so it mirrors in
        // place whatever its current turn.
        sticker.matrix.preScale(-1f, 1f, sticker.width / 2f, sticker.height / 2f)
        invalidate()
        operationListener?.onStickerFlipped(sticker)
    }

    // Scales and turns the current sticker about its centre as the touch moves away from / around it.
    internal fun zoomAndRotateCurrentSticker(event: MotionEvent) {
        val sticker = currentSticker ?: return
        // Centre and starting distance come from the snapshot taken on down, so each move sets the
        // transform anew and small errors don't build up.
        val c = sticker.center(downMatrix)
        // Example: a finger that went down 100 px from the centre and is now 150 px away gives
        // scale 1.5.
        val scale = hypot(event.x - c[0], event.y - c[1]) / hypot(downX - c[0], downY - c[1])
        // Change of angle between the down ray and the current ray from the centre; with y growing
        // downward, a quarter turn clockwise on screen gives 90.
        val angle = Math.toDegrees(
            (atan2(event.y - c[1], event.x - c[0]) - atan2(downY - c[1], downX - c[0])).toDouble()
        ).toFloat()
        // Scale, then rotate, both about the same centre and on top of the down snapshot.
        sticker.matrix.set(downMatrix)
        sticker.matrix.postScale(scale, scale, c[0], c[1])
        sticker.matrix.postRotate(angle, c[0], c[1])
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (sticker in stickers) sticker.draw(canvas)
        val sticker = currentSticker
        // Locked hides the border and icons but still draws the stickers.
        if (locked || sticker == null) return
        val p = sticker.corners()
        // Corners come as top-left, top-right, bottom-left, bottom-right, so the lines run tl-tr,
        // tr-br, br-bl, bl-tl to trace the box.
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint)
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint)
        canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint)
        canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint)
        // The corner index picks its x, y pair: corner 3 uses p[6] and p[7].
        for (icon in icons) icon.draw(canvas, p[icon.corner * 2], p[icon.corner * 2 + 1], iconRadius)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets touches reach the views below while locked.
        if (locked) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
                moved = false
                val p = currentSticker?.corners()
                // Icons are tested first and only around the current sticker, so an icon lying
                // over another sticker still wins.
                touchedIcon = if (p == null) null else icons.firstOrNull {
                    hypot(x - p[it.corner * 2], y - p[it.corner * 2 + 1]) <= iconRadius
                }
                if (touchedIcon == null) {
                    // lastOrNull finds the topmost sticker, matching the draw order; contains
                    // tests the point in the sticker's own untransformed box.
                    val touched = stickers.lastOrNull { it.contains(x, y) }
                    if (touched == null) {
                        // A touch beside the stickers drops the selection; with none selected
                        // it is left to the views below.
                        val hadSelection = currentSticker != null
                        currentSticker = null
                        invalidate()
                        return hadSelection
                    }
                    currentSticker = touched
                    operationListener?.onStickerTouchedDown(touched)
                }
                // The snapshot is taken for icon gestures too, since the zoom event rebuilds from
                // it.
                downMatrix.set(currentSticker!!.matrix)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                val sticker = currentSticker ?: return true
                // Once past slop, moved stays true for the rest of the gesture, so drifting back
                // doesn't turn a drag into a click.
                if (hypot(x - downX, y - downY) > touchSlop) moved = true
                val icon = touchedIcon
                if (icon != null) {
                    // Icon gestures ignore slop; the icon's event decides what a move does.
                    icon.iconEvent?.onActionMove(this, event)
                } else if (moved) {
                    sticker.matrix.set(downMatrix)
                    // The offset from the down point is applied to the snapshot, so the sticker
                    // follows the finger exactly.
                    sticker.matrix.postTranslate(x - downX, y - downY)
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                val sticker = currentSticker ?: return true
                val icon = touchedIcon
                touchedIcon = null
                if (icon != null) {
                    icon.iconEvent?.onActionUp(this, event)
                } else if (moved) {
                    operationListener?.onStickerDragFinished(sticker)
                } else {
                    operationListener?.onStickerClicked(sticker)
                    // A double tap is two clicks on the same sticker within the system double-tap
                    // timeout, measured between their up events; each click is still reported
                    // first.
                    val gap = event.eventTime - lastClickTime
                    if (sticker === lastClicked && gap <= ViewConfiguration.getDoubleTapTimeout()) {
                        operationListener?.onStickerDoubleTapped(sticker)
                    }
                    lastClicked = sticker
                    // The second tap becomes the new reference, so a third quick tap counts as
                    // another double tap.
                    lastClickTime = event.eventTime
                }
                invalidate()
            }
        }
        return true
    }
}
