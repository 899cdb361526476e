package com.ixdetix.video.photo

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ixdetix.video.photo.adapter.StickerListAdapter
import kotlin.jvm.internal.Ref

class VideoEditorActivity : AppCompatActivity() {

    private var rl_txtcolor: RelativeLayout? = null
    private var rl_txtshadow: RelativeLayout? = null
    private var rl_txttype: RelativeLayout? = null
    private var rltv_stickertype: RelativeLayout? = null
    /**
     * Dialog buttons dismiss through the Ref holder, so the holder must be filled before any
     * listener can run; it is set at creation and never cleared.
     */
    private var rltv_sticker_list: RelativeLayout? = null
    private var stickerListAdapter: StickerListAdapter? = null

    private var text_textSticker: TextView? = null
    private var text_emogi: TextView? = null
    private var text_independent: TextView? = null
    private var text_ganesha: TextView? = null
    private var text_holi: TextView? = null
    private var text_diwali: TextView? = null
    private var text_rakhi: TextView? = null
    private var text_janmastami: TextView? = null
    private var text_birthday: TextView? = null
    private var text_navratri: TextView? = null
    private var text_baby: TextView? = null

    private var emogi_sticker_list: ArrayList<String>? = ArrayList()
    private var bday_sticker_list: ArrayList<String>? = ArrayList()
    private var text_sticker_list: ArrayList<String>? = ArrayList()
    private var baby_sticker_list: ArrayList<String>? = ArrayList()
    private var independence_sticker_list: ArrayList<String>? = ArrayList()
    private var ganesha_sticker_list: ArrayList<String>? = ArrayList()
    private var holi_sticker_list: ArrayList<String>? = ArrayList()
    private var diwali_sticker_list: ArrayList<String>? = ArrayList()
    private var rakhi_sticker_list: ArrayList<String>? = ArrayList()
    private var janmastami_sticker_list: ArrayList<String>? = ArrayList()
    private var navratri_sticker_list: ArrayList<String>? = ArrayList()

    private var SelectedTextTools: String = "addtext"

    // Sticker category tabs (9-19), sticker list close (20) and text tool panel close buttons (21-23).
    private fun clickListerEvents(eventId: Int) {
        when (eventId) {
            9 -> {
                // Clearing the shared selection index before notifyDataSetChanged makes the
                // adapter redraw with no sticker highlighted; doing it after the notify would
                // leave the old highlight until the next rebind.
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                // ResetStickerTypeLabel runs before the chosen tab gets its background, so only
                // one category label stays highlighted; swapping the order would wipe the new
                // highlight.
                ResetStickerTypeLabel()
                text_emogi!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                // Binding happens after both panels slide up, so the list shows the emoji set; an
                // empty list still opens the panel with no items.
                BindRecycleView(emogi_sticker_list!!)

            }

            10 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_birthday!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(bday_sticker_list!!)

            }

            11 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_textSticker!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(text_sticker_list!!)

            }

            12 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_baby!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(baby_sticker_list!!)


            }

            13 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_independent!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(independence_sticker_list!!)

            }

            14 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_ganesha!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(ganesha_sticker_list!!)
            }

            15 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_holi!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(holi_sticker_list!!)
            }

            16 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_rakhi!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(rakhi_sticker_list!!)

            }

            17 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_janmastami!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(janmastami_sticker_list!!)

            }

            18 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_navratri!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(navratri_sticker_list!!)

            }

            19 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                text_diwali!!.background =
                    ContextCompat.getDrawable(this@VideoEditorActivity, R.drawable.blue_rect_card)!!
                slideUp(rltv_stickertype!!)
                slideUp(rltv_sticker_list!!)
                BindRecycleView(diwali_sticker_list!!)

            }

            // Closing the sticker list clears the selection and labels like the category tabs do,
            // but only the list panel slides down; the category strip stays up.
            20 -> {
                StickerListAdapter.stickerselectedPosition = -1
                stickerListAdapter!!.notifyDataSetChanged()
                ResetStickerTypeLabel()
                slideDown(rltv_sticker_list!!)

            }

            21 -> {
                // An empty SelectedTextTools marks that no text tool panel is open; it starts as
                // "addtext", so any close button sets it to empty.
                SelectedTextTools = ""
                ResetTextTypeLabel()
                slideDown(rl_txtcolor!!)
            }

            22 -> {
                SelectedTextTools = ""
                ResetTextTypeLabel()
                slideDown(rl_txttype!!)
            }

            23 -> {
                SelectedTextTools = ""
                ResetTextTypeLabel()
                slideDown(rl_txtshadow!!)
            }
        }
    }

    /**
     * Opens a modal dialog for entering new text; confirming adds a text sticker and closing
     * either way dismisses the same dialog.
     */
    fun AddTextDialog() {
        val ref = Ref.ObjectRef<Dialog>()
        ref.element = Dialog(this, R.style.DialogAnimation)
        ref.element!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ref.element!!.setContentView(R.layout.dialog_add_text)
        val txtDialog: View = ref.element!!.findViewById(R.id.rel_btn_yes)
        val rel_btn_no: View = ref.element!!.findViewById(R.id.rel_btn_no)
        // The non-null assertion makes a layout without R.id.edittext_quate fail here when the
        // dialog opens, not later on confirm.
        val text = ref.element!!.findViewById<EditText>(R.id.edittext_quate)!!
        // The field starts empty on every open, so the cursor placed at text.length lands at
        // position 0.
        text.setText("")
        text.setSelection(text.text.length)
        txtDialog.setOnClickListener {
            // Helper boxes are cleared before the new text is added, so only the new sticker shows
            // its frame after initFrame.
            photoEditor!!.clearHelperBox()
            // The input goes to addText as typed, so an empty or whitespace-only entry is still
            // passed on; when null comes back, no frame or view type is set.
            val stickerImageView2 = photoEditor!!.addText(text.text.toString(), 1)
            if (stickerImageView2 != null) {
                // Frame setup is applied only to a sticker that was created, before its view type
                // is marked "text".
                initFrame(
                    stickerImageView2,

                    1
                )
                stickerImageView2.setViewType("text")
            }
            // The dialog is dismissed whether or not a sticker was created, so a failed add gives
            // no retry in the same dialog.
            ref.element!!.dismiss()
        }

        // Cancelling only dismisses; nothing is added and no helper boxes are cleared.
        rel_btn_no.setOnClickListener { ref.element!!.dismiss() }

        ref.element!!.show()
    }
}
