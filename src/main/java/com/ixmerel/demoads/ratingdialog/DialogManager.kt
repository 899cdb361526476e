/*
 * Shows a MaterialFeedback dialog preset with a rating and email, shown on the activity's fragment
 * manager.
 */
package com.ixmerel.demoads.ratingdialog

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import kotlin.jvm.JvmStatic

object DialogManager {


    @JvmStatic
    fun showMaterialFeedback(context: Context, rating: Float, email: String?) {
        val fragManager = getFragManager(context)

        // The !! throws when email is null.
        val feedback = MaterialFeedback(email!!)
        feedback.SetRating(rating)
        feedback.show(fragManager, "fragment_rate")
    }


    private fun getFragManager(context: Context): FragmentManager {
        // The context must be an AppCompatActivity, or the cast throws.
        return (context as AppCompatActivity).supportFragmentManager
    }


}
