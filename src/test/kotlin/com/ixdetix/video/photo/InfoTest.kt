/*
 * Drives InfoActivity under Robolectric by clicking its rows and checking what each click leads
 * to: the intents it starts, the dialog fragments it adds (found by tag) and the remove-ads flag
 * in FastSave. Most clicks go through click(), which runs idle() afterwards so that posted work
 * and fragment transactions finish before the test looks for a result. rate() builds on click():
 * it opens the rating dialog, sets the star count and submits it. That is how the tests reach the
 * two outcomes of a rating, the store page or the feedback dialog.
 */
package com.ixdetix.video.photo

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.appizona.yehiahd.fastsave.FastSave
import com.ixmerel.demoads.ratingdialog.DialogManager
import com.ixmerel.demoads.ratingdialog.MaterialFeedback
import com.ixmerel.demoads.ratingdialog.MaterialRating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InfoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The expected store link is the rate URL prefix followed by this package name. Both the
     * shared text and the page opened after a high rating must equal it exactly.
     */
    private val store = EUGeneralHelper.rate_url + app.packageName

    /**
     * Dialog fragments are added through transactions that are posted to the main looper. Without
     * draining it, findFragmentByTag would still return null.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: InfoActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun dialog(activity: InfoActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun rate(activity: InfoActivity, stars: Float) {
        click(activity, R.id.setting_rel_rate_us)
        // The !! makes the test fail at this point if clicking the row did not add a fragment
        // tagged "rating".
        val view = dialog(activity, "rating")!!.requireView()
        view.findViewById<RatingBar>(R.id.rating_bar).rating = stars
        view.findViewById<Button>(R.id.btn_rating_submit).performClick()
        idle()
    }

    @Test
    fun infoRowsShareRatePolicyLicencesAndPurchase() {
        // The Play Store is set as the installer before app.onCreate runs, so any install-source
        // check made at start-up reads it.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        app.onCreate()
        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        assertEquals("1.0", activity.findViewById<TextView>(R.id.setting_txt_version).text.toString())
        // With this setup the consent row must stay hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.setting_rel_user_consent).visibility)

        click(activity, R.id.setting_rel_share_app)
        val share = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The share intent is a chooser, so the link is read from the wrapped EXTRA_INTENT rather
        // than from the chooser itself.
        assertEquals(store, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        click(activity, R.id.setting_rel_rate_us)
        assertTrue(dialog(activity, "rating") is MaterialRating)
        // "Later" closes the rating dialog so it cannot catch the clicks on the rows that follow.
        dialog(activity, "rating")!!.requireView().findViewById<View>(R.id.btn_rating_later).performClick()
        idle()

        click(activity, R.id.setting_rel_privacy)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        click(activity, R.id.setting_rel_license)
        // The licence list is a plain Dialog, not a fragment, so it is fetched through
        // ShadowDialog instead of by tag.
        val licences = ShadowDialog.getLatestDialog()
        assertTrue(licences.isShowing)
        licences.dismiss()

        click(activity, R.id.setting_rel_ad_free)
        val confirm: Dialog = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        idle()
        // With no owned purchase, confirming the buy closes the dialog but leaves the flag false
        // and the ad-free row visible.
        assertFalse(confirm.isShowing)
        assertFalse(FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.setting_rel_ad_free).visibility)
    }

    @Test
    fun resumedInfoKeepsOneBannerAndBackLeavesWhenTheInterstitialFailsToShow() {
        val activity = reopenedAsStoreUser(InfoActivity::class.java)
        // Exactly one child proves the banner was not added a second time when the activity was
        // resumed again.
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.ad_layout).childCount)
        // This interstitial never shows, so the back press has to finish the activity directly.
        activity.ad_mob_interstitial = UnshownInterstitial()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fourStarsOrMoreOpenTheStoreAndFewerAskForFeedback() {
        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        rate(activity, 4f)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(store, page.dataString)
        // A rating of 4 opens the store page with ACTION_VIEW and removes the rating dialog.
        assertNull(dialog(activity, "rating"))

        rate(activity, 3f)
        // A rating of 3 starts no activity and shows the feedback dialog tagged "fragment_rate"
        // instead.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(dialog(activity, "fragment_rate") is MaterialFeedback)
    }

    @Test
    fun feedbackMailsOnlyAWrittenMessage() {
        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        DialogManager.showMaterialFeedback(activity, 2f, EUGeneralHelper.feedback_email_id)
        idle()
        val view = dialog(activity, "fragment_rate")!!.requireView()
        val text = view.findViewById<EditText>(R.id.et_feedback)
        // A message of only spaces counts as empty: the field gets an error and no mail intent is
        // started.
        text.setText("   ")
        view.findViewById<Button>(R.id.btn_feedback_send).performClick()
        idle()
        assertEquals("Please write your feedback", text.error.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        text.setText("Too slow")
        view.findViewById<Button>(R.id.btn_feedback_send).performClick()
        idle()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + EUGeneralHelper.feedback_email_id, mail.dataString)
        // The body is "Rating: " plus the float rating, a blank line, then the message, so 2f
        // prints as "2.0".
        assertEquals("Rating: 2.0\n\nToo slow", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertNull(dialog(activity, "fragment_rate"))
    }
}
