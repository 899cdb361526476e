/*
 * Shows a feedback form whose send button mails the trimmed message, together with the rating set
 * before, to the address given at construction through a mailto SENDTO intent and then closes;
 * cancel only closes. SetRating has to be called before send is tapped, or the mail reports the
 * default 0.0.
 */
package com.ixmerel.demoads.ratingdialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.ixdetix.video.photo.R

/**
 * Feedback dialog for a low rating: mails the rating and the written message to email.
 */
class MaterialFeedback(val email: String) : DialogFragment() {

    private var rating = 0f

    fun SetRating(rating: Float) {
        this.rating = rating
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_material_feedback, container, false)
        val et_feedback = view.findViewById<EditText>(R.id.et_feedback)

        view.findViewById<Button>(R.id.btn_feedback_send).setOnClickListener {
            val message = et_feedback.text.toString().trim()
            // A blank or whitespace-only message puts an error on the field and keeps the dialog
            // open, so nothing is sent.
            if (message.isEmpty()) {
                et_feedback.error = "Please write your feedback"
            } else {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                // For rating 2.5 and message "Too slow" the body reads "Rating: 2.5", a blank
                // line, then "Too slow".
                intent.putExtra(Intent.EXTRA_TEXT, "Rating: $rating\n\n$message")
                startActivity(intent)
                dismiss()
            }
        }
        view.findViewById<Button>(R.id.btn_feedback_cancel).setOnClickListener { dismiss() }
        return view
    }
}
