/*
 * Loads the image at Constant.selected_image_uri, scales it toward the screen size, and lets the
 * user trace an outline on a FreeCropView sized to match. The traced points and the inside or
 * outside choice are read from FreeCropView's static mPoint and isCrop. When done is tapped,
 * ImageCrop masks mBitmap by that outline, TrimBitmap cuts away transparent borders in the
 * background, and SaveImage finishes with RESULT_OK. The result is passed back only through
 * Constant.free_cropped_bitmap. If nothing was traced, the scaled bitmap is passed back unchanged.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ixdetix.video.photo.classes.FreeCropView
import com.ixdetix.video.photo.utils.Constant
import com.kaopiz.kprogresshud.KProgressHUD

class FreeCropActivity : AppCompatActivity() {
    var pusanim: Animation? = null
    internal var angle = 0

    private var display_width:Int = 0
    private var display_height:Int = 0

    /**
     * The working size of the image; the scaling loops in onCreate change these until the image
     * fits.
     */
    private var bit_width:Int = 0
    private var bit_height:Int = 0

    var hud:KProgressHUD? = null

    private var mBitmap: Bitmap? = null
    companion object{
        /**
         * Holds the most recently created instance, set in onCreate and cleared in onDestroy.
         */
        var activity_free_crop: FreeCropActivity? = null
    }
  /**
   * setContentView must run before setview, because setview looks up the views. resetLayout runs
   * only after scaling, so FreeCropView gets the final bitmap.
   */
  override  fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_free_crop)
            activity_free_crop = this
            mBitmap = MediaStore.Images.Media.getBitmap(contentResolver, Constant.selected_image_uri)
         pusanim = AnimationUtils.loadAnimation(this, R.anim.view_push)
            setview()

            bit_width = mBitmap!!.getWidth();
            bit_height = mBitmap!!.getHeight();

            var displayMetrics:DisplayMetrics = getResources().getDisplayMetrics();
            display_width = displayMetrics.widthPixels;
            display_height = displayMetrics.heightPixels;

            // Target bounds: the full width minus one density's worth of pixels, and the height
            // minus 60 dp; at 1080x1920 with density 3 that gives 1077x1740.
            var density:Float = getResources().getDisplayMetrics().density;
            var displayWidth = display_width - density.toInt();
            var displayHeight = display_height - (density *60).toInt();

            // The image grows only when both sides are smaller than the target; if either side is
            // larger, it takes the shrink branch.
            if (bit_width < displayWidth && bit_height < displayHeight)
            {
                // Enlarge small images until they nearly fill the screen
                while (bit_width < displayWidth -20 && bit_height < displayHeight)
                {
                    // maxOf ensures at least 1 px of growth, so a side of 5 becomes 6 instead of
                    // staying at 5 (5 × 1.1 = 5.5, which truncates to 5) and looping forever. Each
                    // side rounds on its own, so the aspect ratio can drift slightly.
                    bit_width = maxOf(bit_width + 1, (bit_width * 1.1).toInt());
                    bit_height = maxOf(bit_height + 1, (bit_height * 1.1).toInt());
                    println("mImageWidth"+bit_width+"mImageHeight"+bit_height)
                }

                var finalWidth =bit_width;
                var finalHeight =bit_height;
                mBitmap = Bitmap.createScaledBitmap(mBitmap!!,
                    finalWidth,
                    finalHeight, true);
                println("mImageWidth"+finalWidth+"mImageHeight"+finalHeight)
            }
            else
            {

                // Shrink large images until they fit the screen
                while (bit_width > displayWidth || bit_height > displayHeight)
                {
                    // Each pass cuts both sides by 10%, truncated. A 2000x1500 image against
                    // 1077x1740 takes six passes and ends at 1062x795.
                    bit_width = (bit_width * 0.9).toInt();
                    bit_height = (bit_height * 0.9).toInt();
                    println("mImageWidth"+bit_width+"mImageHeight"+bit_height)
                }

                mBitmap = Bitmap.createScaledBitmap(mBitmap!!,
                    bit_width,
                    bit_height, true);
                println("mImageWidth"+bit_width+"mImageHeight"+bit_height)

            }

            resetLayout();
        hud = KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel("Please wait")
        .setCancellable(true)
        .setAnimationSpeed(2)
        .setDimAmount(0.5f)
    }

    private fun setview() {
        resetviews()
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            findViewById<ImageView>(R.id.iv_back)!!.startAnimation(pusanim)
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.reset)!!.setOnClickListener {
            findViewById<LinearLayout>(R.id.reset)!!.startAnimation(pusanim)
            // Reset rebuilds the FreeCropView from the current mBitmap, so it clears the traced
            // points but keeps any rotation.
            resetviews()
            findViewById<ImageView>(R.id.main_image)!!.setImageBitmap(null);
            resetLayout();


        }
        findViewById<RelativeLayout>(R.id.done)!!.setOnClickListener {
            try {
                findViewById<RelativeLayout>(R.id.done)!!.startAnimation(pusanim)
                resetviews()
                findViewById<RelativeLayout>(R.id.rootRelative)!!.visibility = View.VISIBLE
                // With no traced points there is nothing to mask, so the scaled bitmap is saved as
                // it is.
                if (FreeCropView.mPoint.size === 0) {
                    Constant.free_cropped_bitmap = mBitmap;
                    SaveImage();
                } else {
                    // isCrop chooses between keeping the inside of the outline (SRC_IN) and
                    // keeping the outside (SRC_OUT).
                    var boolean_value :Boolean = FreeCropView.isCrop;
                    println("boolean_value"+boolean_value)
                    ImageCrop(boolean_value);
                }
            }catch (e: Exception) {
                e.printStackTrace()
                Log.i("FreeCropError:", e.toString())
                Constant.ShowErrorToast(this, "Image could not be cropped!")
            }
        }
        findViewById<RelativeLayout>(R.id.closeView)!!.setOnClickListener {
            findViewById<RelativeLayout>(R.id.closeView)!!.visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.rotate)!!.setOnClickListener {
            resetviews()

                angle = 90;
                // Each tap rotates the current bitmap 90° more, which swaps its width and height.
                // The result is not rescaled to the screen.
                mBitmap = bitMatrix(mBitmap, 90f)

            findViewById<ImageView>(R.id.main_image)!!.setImageBitmap(null);
            resetLayout();

        }
    }
    private fun resetviews() {
        findViewById<ImageView>(R.id.iv_reset)!!.setColorFilter(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.tv_reset)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ImageView>(R.id.iv_rotate)!!.setColorFilter(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.tv_rotate)!!.setTextColor(ContextCompat.getColor(this, R.color.white))
    }
    /**
     * Returns a new bitmap with the bounds of the rotated image, filtered for smoothing. A null
     * bitmap throws here.
     */
    fun bitMatrix(bitmap: Bitmap?, rotationAngleDegree: Float): Bitmap {
        val mtx = Matrix()
        mtx.postRotate(rotationAngleDegree)
        return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, mtx, true)
    }
    /**
     * After 100 ms on the main thread, finishes only if a cropped bitmap exists. Otherwise it just
     * hides the progress HUD and stays open. The result Intent carries no extras.
     */
    private fun SaveImage() {
        hud!!.show()
        val h = Handler(Looper.getMainLooper())
        h.postDelayed({
            if(Constant.free_cropped_bitmap!=null){
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            hud!!.dismiss()
        }, 100)
    }
    /**
     * Requires at least one point in FreeCropView.mPoint. The points are used as bitmap pixels,
     * which holds because resetLayout sizes the view to the bitmap.
     */
    fun ImageCrop(boolean_value: Boolean) {
        println("ImageCrop=-=-=-=-=-" );
        var w:Int
        var h:Int

        w = mBitmap!!.width;
        h = mBitmap!!.height;

        // The new bitmap starts fully transparent, so after masking, only the pixels inside the
        // path have any alpha.
        var cropImg: Bitmap = Bitmap.createBitmap(w, h, mBitmap!!.getConfig())!!;
        var canvas: Canvas = Canvas(cropImg);

        var mPaint: Paint = Paint();

        // The 40 px blur feathers the edge of the mask, so the crop has a soft border instead of a
        // hard one.
        mPaint.setMaskFilter(
            BlurMaskFilter(
                40f,
                BlurMaskFilter.Blur.NORMAL
            )
        );

        mPaint.setAntiAlias(true);

        var path: Path = Path();
        // The path starts at the first traced point, and filling closes it back there.
        path.moveTo(FreeCropView.mPoint.get(0).x.toFloat(), FreeCropView.mPoint.get(0).y.toFloat());
        // The first lineTo repeats the moveTo point, which adds no length to the path.
        for (i in 0..FreeCropView.mPoint.size - 1) {
            path.lineTo((FreeCropView.mPoint.get(i) as Point).x.toFloat(), (FreeCropView.mPoint.get(i) as Point).y.toFloat());
        }
        println("points"+FreeCropView.mPoint.size)
        // The default fill style fills the path, closing it implicitly. This alpha shape becomes
        // the destination for the Porter-Duff modes below.
        canvas.drawPath(path, mPaint);

        if (boolean_value === true) {
            mPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            mPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        // SRC_IN keeps bitmap pixels where the mask has alpha; SRC_OUT keeps the pixels where it
        // has none. The blurred edge scales the alpha in both cases.
        canvas.drawBitmap(mBitmap!!, 0f, 0f, mPaint);
        findViewById<ImageView>(R.id.main_image)!!.setImageBitmap(cropImg);
        Constant.free_cropped_bitmap = cropImg;
        // The masked image is shown right away; trimming and saving follow on the task.
        TrimBitmap().execute()
    }

    /**
     * Scans every pixel. Here h is the x column and w is the y row, whatever the names suggest.
     * left and top are the minimum coordinates, while right and bottom are margins measured from
     * the far edges. If every pixel is transparent, the computed width is negative, createBitmap
     * throws, and the method returns null.
     */
    fun createTrimmedBitmap(bmp: Bitmap): Bitmap? {
        try {
            val imgHeight = bmp.height
            val imgWidth = bmp.width

            var top = imgHeight
            var bottom = top
            var left = imgWidth
            var right = left
            var h = 0

            // Find the bounds of the non-transparent pixels
            while (h < imgWidth) {

                for (w in 0 until imgHeight) {

                    if (bmp.getPixel(h, w) != 0) {
                        if (h < left) {
                            left = h
                        }
                        // A pixel in column 89 of a 100-wide bitmap gives right = 10. With left =
                        // 10, the output is 80 wide.
                        if (imgWidth - 1 - h < right) {
                            right = imgWidth - 1 - h
                        }
                        if (w < top) {
                            top = w
                        }
                        if (imgHeight - 1 - w < bottom) {
                            bottom = imgHeight - 1 - w
                        }
                    }
                }
                h++
            }
            Log.d("EraseActivity", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom)
            return Bitmap.createBitmap(bmp, left, top, imgWidth - left - right, imgHeight - top - bottom)
        } catch (i: Exception) {
            return null
        }

    }

    /**
     * Each call swaps in a new FreeCropView sized to the current bitmap, and the container is resized
     * to match first.
     */
    private fun resetLayout() {
        var params :RelativeLayout.LayoutParams
        params = findViewById<RelativeLayout>(R.id.crop_it)!!.getLayoutParams() as RelativeLayout.LayoutParams;
        params.height = mBitmap!!.height;
        params.width = mBitmap!!.width;

        findViewById<RelativeLayout>(R.id.crop_it)!!.setLayoutParams(params);
        freeCropView = FreeCropView(this, mBitmap!!);
        // Removing all views first ensures only the new FreeCropView overlays the image, so old
        // touch points are not shown.
        findViewById<RelativeLayout>(R.id.crop_it)!!.removeAllViews();
        findViewById<RelativeLayout>(R.id.crop_it)!!.addView(freeCropView);
    }

    private var freeCropView: FreeCropView? = null;

   override fun onBackPressed() {
        BackScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference only if it still points to this instance, so a later
        // instance's reference survives.
        if (activity_free_crop === this) activity_free_crop = null
    }
    private fun BackScreen() {
        finish()
    }

    /**
     * onPreExecute shows the HUD, doInBackground trims the static bitmap off the main thread, and
     * onPostExecute hides the HUD and hands off to SaveImage, which shows it again.
     */
    inner class TrimBitmap : AsyncTask<Void?, Void?, Boolean?>() {

        override fun onPreExecute() {
            hud!!.show()
        }

        override fun doInBackground(vararg arg0: Void?): Boolean? {
            // A null result from trimming replaces the bitmap, and SaveImage then does not finish.
            if (Constant.free_cropped_bitmap != null) {
                Constant.free_cropped_bitmap =
                    Constant.free_cropped_bitmap?.let { createTrimmedBitmap(it) }
            }
            return true
        }

        override fun onPostExecute(result: Boolean?) {
                hud!!.dismiss()
            SaveImage();

        }

    }
}
