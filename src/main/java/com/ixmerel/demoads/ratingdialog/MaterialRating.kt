/*
 * Inflates a rating bar with submit and later buttons. Submit reads the bar, opens either the
 * store link or the feedback dialog, and dismisses itself in both cases. Later only dismisses. The
 * store link is EUGeneralHelper.rate_url with the activity's package name appended.
 */
package com.ixmerel.demoads.ratingdialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import com.ixdetix.video.photo.EUGeneralHelper
import com.ixdetix.video.photo.R

/**
 * Rate-us dialog: four stars or more open the store page, fewer open the feedback dialog.
 */
class MaterialRating : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_material_rating, container, false)
        val rating_bar = view.findViewById<RatingBar>(R.id.rating_bar)

        view.findViewById<Button>(R.id.btn_rating_submit).setOnClickListener {
            val activity = requireActivity()
            // The bar's value is a Float, so 3.5 stars goes to feedback and 4.0 goes to the store.
            if (rating_bar.rating >= 4) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(EUGeneralHelper.rate_url + activity.packageName)))
            } else {
                DialogManager.showMaterialFeedback(activity, rating_bar.rating, EUGeneralHelper.feedback_email_id)
            }
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_rating_later).setOnClickListener { dismiss() }
        return view
    }
}
