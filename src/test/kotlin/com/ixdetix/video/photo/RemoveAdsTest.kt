/*
 * Checks remove-ads behaviour by controlling which purchase BillingClient reports through
 * setOwnedPurchaseForTests. Without an owned purchase, confirming a buy on the start or info
 * screen leaves the ads, the buy buttons and the FastSave flag unchanged. With adFree owned, a
 * newly opened info screen and a resumed start screen hide their ad views, and the splash screen
 * stores the flag so a later start screen hides ads without asking billing. The @After hook clears
 * the owned purchase so it cannot leak into other tests.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {
    /**
     * An owned, purchased remove-ads item that billing reports once a test installs it.
     */
    private val adFree = Purchase("token", Purchase.PurchaseState.PURCHASED, false, EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)

    @After
    fun noPurchase() = BillingClient.setOwnedPurchaseForTests(null)

    private fun removed() = FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Clicks the buy button, expects a confirm dialog whose yes button reads "Purchase", confirms
     * it and checks that the dialog closed.
     */
    private fun purchase(activity: Activity, button: Int) {
        activity.findViewById<View>(button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        assertEquals("Purchase", yes.text.toString())
        yes.performClick()
        assertFalse(dialog.isShowing)
    }

    private fun openInfo(start: Activity): Activity {
        start.findViewById<View>(R.id.rel_info).performClick()
        // Launches InfoActivity from the intent StartActivity actually started when the info row
        // was tapped.
        return Robolectric.buildActivity(InfoActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
    }

    @Test
    fun unpaidPurchaseKeepsAdsAndAnOwnedOneHidesThem() {
        installedBy("com.android.vending")
        val controller = Robolectric.buildActivity(StartActivity::class.java).setup()
        val start = controller.get()
        // For a store install with no purchase, the banner slot holds an AdView.
        assertTrue(start.findViewById<ViewGroup>(R.id.ad_layout).getChildAt(0) is AdView)
        purchase(start, R.id.img_ad_free)
        assertTrue(shown(start, R.id.ad_layout) && shown(start, R.id.img_ad_free))

        val info = openInfo(start)
        purchase(info, R.id.setting_rel_ad_free)
        assertTrue(shown(info, R.id.setting_rel_ad_free))
        assertFalse(removed())

        // The purchase is installed before info is reopened, so the new info screen queries
        // billing with it in place.
        BillingClient.setOwnedPurchaseForTests(adFree)
        info.onBackPressed()
        val paidInfo = openInfo(start)
        assertFalse(shown(paidInfo, R.id.setting_rel_ad_free) || shown(paidInfo, R.id.ad_layout))
        paidInfo.onBackPressed()
        assertTrue(paidInfo.isFinishing)
        // Taking the start screen through restart and resume makes it apply the purchase to its ad
        // views.
        controller.pause().stop().restart().resume()
        assertFalse(shown(start, R.id.ad_layout) || shown(start, R.id.img_ad_free))
    }

    @Test
    fun splashStoresAnOwnedPurchaseSoTheStartScreenHidesAds() {
        installedBy("com.android.vending")
        BillingClient.setOwnedPurchaseForTests(adFree)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Eight seconds of looper time let the splash screen's delayed work, including the
        // purchase query, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertTrue(removed())
        // Billing is cleared before the start screen opens, so hiding ads there depends only on
        // the stored flag.
        BillingClient.setOwnedPurchaseForTests(null)
        val start = Robolectric.buildActivity(StartActivity::class.java, shadowOf(splash).nextStartedActivity!!).setup().get()
        assertFalse(shown(start, R.id.ad_layout) || shown(start, R.id.img_ad_free))
    }
}
