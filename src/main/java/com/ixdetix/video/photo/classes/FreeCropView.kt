/*
 * Shows a bitmap and lets the user trace a freehand outline over it with a dashed white line. Each
 * touch event adds a point to the shared companion list mPoint while flgPathDraw is true. The
 * outline closes, and recording stops, when a touch comes back near the first point or the finger
 * lifts after more than 12 points. The bitmap, the points, the drawn paths and the zoom factor
 * live in the companion object, so every instance and other classes share them.
 */
package com.ixdetix.video.photo.classes

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup

import com.ixdetix.video.photo.utils.ScaleGestureListener

@SuppressLint("ViewConstructor")
class FreeCropView(context: Context, bitmap: Bitmap?) : View(context), View.OnTouchListener {

    internal var context: Context = context
    private val mPaint: Paint
    internal var mlastpoint: Point? = null
    /**
     * The first recorded point, which later touches are checked against to close the outline.
     */
    internal var mfirstpoint: Point? = null
    internal var oPoint: Point? = null
    internal var pPoint: Point? = null
    internal var layoutParam: ViewGroup.LayoutParams
    /**
     * False until the first point is recorded; that point then becomes mfirstpoint.
     */
    internal var isTouch = false
    internal var num = 2
    /**
     * While true, touches add points. It is cleared once the outline is closed, and after that
     * touches only redraw.
     */
    internal var flgPathDraw = true
    internal var mainPaint = Paint()
    internal var bit_width = 0
    internal var bit_height = 0
    internal var display_Width = 0
    internal var display_height = 0
    /**
     * y holds the horizontal slack and x the vertical slack, each 0 when the bitmap is larger. On
     * a 1080-wide display, an 800-wide bitmap gives y = 280.
     */
    internal var y = 0
    internal var x = 0
    private val scale_gesture: ScaleGestureDetector
    var booleanValue = false
        internal set
    internal var mValue = 0


    init {
        // Throws if bitmap is null. Storing it in the companion replaces the bitmap for all
        // instances.
        main_bit = bitmap!!

        bit_width = bitmap.width
        bit_height = main_bit!!.height
        val s = "img_width" + bit_width + "img_height" + bit_height
        println(s)

        val displayMetrics = resources.displayMetrics
        display_Width = displayMetrics.widthPixels
        display_height = displayMetrics.heightPixels

        if (bit_width <= display_Width) {
            y = display_Width - bit_width
        }
        if (bit_height <= display_height) {
            x = display_height - bit_height
        }

        isFocusable = true
        isFocusableInTouchMode = true



        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // The stroke has 10 px dashes with 20 px gaps, at a phase of 5.
            pathEffect = DashPathEffect(floatArrayOf(10f, 20f), 5f)
            strokeWidth = 5f
            color = Color.WHITE
            // Software layer so the shadow layer is rendered
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                setLayerType(LAYER_TYPE_SOFTWARE, this)

            // Int.MIN_VALUE read as ARGB is half-transparent black, so this draws a soft dark
            // shadow offset 6 px down and to the right.
            setShadowLayer(5.5f, 6.0f, 6.0f, Int.MIN_VALUE)

        }
        var widht: Int = main_bit!!.width
        var height: Int = main_bit!!.height
        layoutParam = ViewGroup.LayoutParams(widht, height)


        this.setOnTouchListener(this)
        // Resets the shared point list so a new view starts with an empty outline.
        mPoint = ArrayList()

        isTouch = false
        scale_gesture = ScaleGestureDetector(this.context, ScaleGestureListener(this))
    }


    public override fun onDraw(canvas: Canvas) {
        // The scale applies to both the bitmap and the outline drawn after it.
        canvas.scale(scaleValue, scaleValue)
        val bitmap = main_bit
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null as Paint?)
        }
        var path = Path()
        var isFirst = true
        var i1 = 0
        // Points are taken in pairs: each pair forms a quadratic segment
        while (i1 < mPoint.size) {
            var point = mPoint[i1]
            if (isFirst) {
                isFirst = false
                path.moveTo(point.x.toFloat(), point.y.toFloat())
            } else if (i1 < mPoint.size - 1) {
                var next = mPoint[i1 + 1]
                path.quadTo(
                    point.x.toFloat(),
                    point.y.toFloat(),
                    next.x.toFloat(),
                    next.y.toFloat()
                )
            } else {
                mlastpoint = mPoint[i1]
                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }
            i1 += 2
        }
        canvas.drawPath(path, mPaint)
        // Each redraw appends its path to the shared mpath, so that list grows with every
        // invalidate.
        mpath.add(path)
    }


    /**
     * This is the same 3 px box test as comparepoint, with the roles of the two points swapped.
     */
    private fun TouchPath(touch: Point, anchor: Point): Boolean {
        return anchor.x - 3 < touch.x && touch.x < anchor.x + 3 && anchor.y - 3 < touch.y && touch.y < anchor.y + 3 && mPoint.size >= 10
    }


    /**
     * Every event (down, move and up) records one point. The method returns true, so this view
     * consumes the whole gesture.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        var point = Point()
        point.x = event.x.toInt()
        point.y = event.y.toInt()

        if (flgPathDraw) {
            if (isTouch) {
                if (comparepoint(this.mfirstpoint!!, point)) {
                    mPoint.add(this.mfirstpoint!!)
                    flgPathDraw = false
                } else {
                    mPoint.add(point)
                }
            } else {
                mPoint.add(point)
            }


            if (!isTouch) {
                this.isTouch = true
                this.mfirstpoint = point
            }
        }

        invalidate()
        Log.e("Hi  ==>", "Size: " + point.x + " " + point.y)

        // On lift with more than 12 points, the first point is appended and recording stops,
        // unless the last point already lies near the start. For example, a last point at
        // (100,100) with a start at (400,300) closes the outline.
        if (event.action == MotionEvent.ACTION_UP) {
            mlastpoint = point
            if (flgPathDraw) {
                if (mPoint.size > 12) {
                    // Close the path back to its starting point
                    if (!comparepoint(this.mfirstpoint!!, this.mlastpoint!!)) {
                        flgPathDraw = false
                        mPoint.add(this.mfirstpoint!!)
                    }
                }
            }
        }
        return true
    }


    /**
     * Because the inequalities are strict, each axis may differ by at most 2. For a first point at
     * (100,100), a current point of (102,98) matches but (103,100) does not. Fewer than 10
     * recorded points never match.
     */
    private fun comparepoint(first: Point, current: Point): Boolean {

        return (current.x - 3) < first.x && first.x < (current.x + 3) && (current.y - 3) < first.y && first.y < (current.y + 3) && mPoint.size >= 10

    }


    companion object {

        var scaleValue = 1.0f
        var isCrop = true

        var mpath = mutableListOf<Path>()

        var mPoint = mutableListOf<Point>()
        var main_bit: Bitmap? = null

    }


}
