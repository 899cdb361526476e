/*
 * Shows a row of round color swatches from ColorUtils.lstColorForBrush(), plus an extra first cell
 * that opens a color wheel dialog. A tap goes through the ViewHolder's click listener. That
 * listener stores the tapped position in selectedColorSeries, then either sends the swatch color
 * to TextColorListener or, for cell 0, opens the dialog, and finally rebinds every cell.
 * onBindViewHolder reads the same selectedColorSeries to paint the selected cell white. Because it
 * lives in the companion object, that selection is shared by every ColorAdapter instance. Colors
 * from the dialog reach the same listener while the wheel moves.
 */
package com.ixdetix.video.photo.adapter

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixdetix.video.photo.R
import com.ixdetix.video.photo.utils.ColorUtils
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.OnColorChangedListener
import com.flask.colorpicker.OnColorSelectedListener
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.github.pavlospt.CircleView

class ColorAdapter : RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    /**
     * Hex strings are parsed with Color.parseColor at bind time and click time. Index 0 is the
     * picker entry, so swatch n of the utility list sits at position n + 1.
     */
    var colors: ArrayList<String>
    private var context: Context
    /**
     * Receives each chosen color as an ARGB Int, both from swatch taps and from the dialog.
     */
    var textColorListener: TextColorListener

    companion object {
        /**
         * Adapter position of the selected cell. It starts at 0, so the picker cell shows as
         * selected until the first tap.
         */
        var selectedColorSeries = 0
    }

    /**
     * Inserting at index 0 shifts every palette color up by one position, which both binding and
     * the click handler rely on when they treat position 0 as the picker.
     */
    constructor(context2: Context, textcolorlistener: TextColorListener) {
        colors = ColorUtils.lstColorForBrush()
        this.context = context2
        this.textColorListener = textcolorlistener
        // The first entry opens the color picker dialog
        colors.add(0, "#1E4283")
    }

    /**
     * Builds the same list, context and listener as the two-argument constructor.
     */
    constructor(
        context2: Context,
        textcolorlistener: TextColorListener,
        isresettext: Boolean
    ) {
        colors = ColorUtils.lstColorForBrush()
        this.context = context2
        this.textColorListener = textcolorlistener
        colors.add(0, "#1E4283")
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.color_item, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Fill and stroke always take the cell's own color, while the background depends on the case.
     * For example, with selectedColorSeries = 3, cell 3 turns white, cell 0 keeps the picker icon
     * and every other cell shows its own color.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        viewHolder.color.setFillColor(Color.parseColor(colors[i]))
        viewHolder.color.setStrokeColor(Color.parseColor(colors[i]))
        if (i == 0) {
            viewHolder.color.setBackgroundColor(
                Color.parseColor(
                    "#1E4283"
                )
            )
            viewHolder.iv_picker.visibility = View.VISIBLE
            viewHolder.iv_picker.setImageResource(R.drawable.color_picker)
        } else {
            viewHolder.color.setBackgroundColor(Color.parseColor(colors[i]))
            // GONE is needed because holders are recycled, and a holder that last showed the
            // picker would otherwise keep the icon.
            viewHolder.iv_picker.visibility = View.GONE
        }
        // The selected cell gets a white background. This runs after the
        // branch above, so it overrides the background set there.
        if (selectedColorSeries == i) {
            viewHolder.color.setBackgroundColor(Color.WHITE)
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var color: CircleView
        var iv_picker: ImageView

        init {

            color = view.findViewById(R.id.color)
            iv_picker = view.findViewById(R.id.ic_picker)
            // The listener is set once per holder, so it reads the position at tap time instead of
            // one captured when the holder was created.
            color.setOnClickListener(View.OnClickListener {
                selectedColorSeries = layoutPosition
                // layoutPosition is -1 when the holder is not laid out. In that case no color is
                // sent, and the rebind below leaves no cell highlighted.
                if (selectedColorSeries != -1) {
                    // Position 0 is the picker entry, so it opens the dialog instead of sending
                    // its own placeholder color.
                    if (adapterPosition == 0) {
                        ColorpickerDailog()
                    } else {
                        val val_color = Color.parseColor(colors[selectedColorSeries])
                        textColorListener.onColorChanged(val_color)
                    }
                }
                // Rebinding every cell removes the white background from the old selection and
                // applies it to the new one.
                notifyDataSetChanged()
            })
        }
    }

    /**
     * Opens a flower-style wheel that starts at white. Each color is sent to textColorListener
     * from onColorChanged while the user drags, so the OK button and the selected listener add no
     * further step.
     */
    private fun ColorpickerDailog() {
        ColorPickerDialogBuilder
            .with(context)
            .setTitle("Choose Color")
            .initialColor(Color.WHITE)
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(12)
            .setOnColorChangedListener(object :
                OnColorChangedListener {
                override fun onColorChanged(selectedColor: Int) {
                    Log.d(
                        "ColorPicker",
                        "onColorChanged: 0x" + Integer.toHexString(selectedColor)
                    )
                    textColorListener.onColorChanged(selectedColor)
                }
            }).setOnColorSelectedListener(object :
                OnColorSelectedListener {
                override fun onColorSelected(selectedColor: Int) {
                }
            })
            .setPositiveButton("ok", object :
                ColorPickerClickListener {
                override fun onClick(
                    dialog: DialogInterface,
                    selectedColor: Int,
                    allColors: Array<Int?>?
                ) {
                }
            })
            .setNegativeButton(
                "cancel"
            ) { dialog, which -> }
            .showColorEdit(true)
            .setColorEditTextColor(Color.BLACK)
            .build()
            .show()
    }

    /**
     * Implemented by the caller to receive colors as ARGB Ints.
     */
    interface TextColorListener {
        fun onColorChanged(color: Int)
    }
}
