/*
 * Settings and info screen: it shows the app version and offers rows to buy the remove-ads
 * product, reset UMP consent, share, rate, open the privacy policy and show the open-source
 * licenses. SetView binds the views, sets up the billing client and checks past purchases.
 * onResume then decides whether banner and interstitial ads load, based on FastSave flags.
 * Purchase results arrive in onPurchasesUpdated and handlePurchase, which save REMOVE_ADS_KEY and
 * hide the ad and purchase rows. Back presses may show a loaded interstitial before finishing, and
 * both paths toggle the shared EUGeneralHelper.is_show_open_ad flag.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.ixmerel.demoads.ratingdialog.MaterialRating
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

import de.psdev.licensesdialog.LicensesDialog

/**
 * The activity is its own PurchasesUpdatedListener, so results of flows started by InAppPurchase
 * come back through onPurchasesUpdated on this instance.
 */
class InfoActivity : AppCompatActivity(), PurchasesUpdatedListener {

    companion object {
        /**
         * Static handle to the live instance. It is set in SetView and cleared in onDestroy only
         * while it still points at the instance being destroyed.
         */
        var info_activity: Activity? = null
    }

    /**
     * Built in InAppBillingSetup during SetView; the later !! dereferences rely on SetView having
     * run first.
     */
    private var mBillingClient: BillingClient? = null

    var rel_ad_free: RelativeLayout? = null
    var rel_user_consent: RelativeLayout? = null
    var rel_share_app: RelativeLayout? = null
    var rel_rate_us: RelativeLayout? = null
    var rel_privacy: RelativeLayout? = null
    var rel_license: RelativeLayout? = null

    /**
     * Divider views that are hidden together with the row above them, so no orphan line is left
     * when a row is gone.
     */
    var view_below_ad_free: View? = null
    var view_below_user_consent: View? = null

    var txt_version_name: TextView? = null

    //UMP SDK
    var is_eea_user = false
    /**
     * Fetched in both SetView and CheckUMPUser; ConformResetDialog uses it to reset consent and
     * skips the reset while it is null.
     */
    var mConsentInformation: ConsentInformation? = null

    //AdMob
    var rel_ad_layout: RelativeLayout? = null
    /**
     * Null until a load succeeds. It goes back to null when a load fails or once the ad has been
     * shown, so each loaded ad is displayed at most once.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var banner_adRequest: AdRequest? = null
    var interstitial_adRequest: AdRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        SetView()
    }

    private fun SetView() {
        try {
            // The layout must be inflated before any findViewById below, or every lookup returns
            // null and the !! uses throw.
            setContentView(R.layout.activity_info)

            info_activity = this
            // Set true on entry, set false by DisplayInterstitialAd and set true again by
            // BackScreen.
            EUGeneralHelper.is_show_open_ad = true

            mConsentInformation = UserMessagingPlatform.getConsentInformation(this)

            // The purchase query started here only writes a FastSave flag and touches no views, so
            // it can run before the views are bound.
            InAppBillingSetup()

            rel_ad_free = findViewById(R.id.setting_rel_ad_free)
            rel_user_consent = findViewById(R.id.setting_rel_user_consent)
            rel_share_app = findViewById(R.id.setting_rel_share_app)
            rel_rate_us = findViewById(R.id.setting_rel_rate_us)
            rel_privacy = findViewById(R.id.setting_rel_privacy)
            rel_license = findViewById(R.id.setting_rel_license)

            view_below_ad_free = findViewById(R.id.setting_view_2)
            view_below_user_consent = findViewById(R.id.setting_view_3)

            txt_version_name = findViewById(R.id.setting_txt_version)

            // Must follow the findViewById calls, because CheckUMPUser dereferences the consent
            // row and its divider with !!.
            CheckUMPUser()

            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            txt_version_name!!.text = version

            rel_ad_free!!.setOnClickListener {
                ConformPurchaseDialog()
            }
            rel_user_consent!!.setOnClickListener {
                ConformResetDialog()
            }
            rel_share_app!!.setOnClickListener {
                EUGeneralClass.ShareApp(this)
            }
            rel_rate_us!!.setOnClickListener {
                val manager: FragmentManager = supportFragmentManager
                val ratingDialog = MaterialRating()
                ratingDialog.show(manager, "rating")
            }
            rel_privacy!!.setOnClickListener {
                PrivacyPolicyScreen()
            }
            rel_license!!.setOnClickListener {
                try {
                    LicenseAgreement()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun CheckUMPUser() {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The EEA flag is stored in FastSave elsewhere; when it is missing it defaults to false,
        // which hides the consent-reset row.
        is_eea_user = FastSave.getInstance()
            .getBoolean(EUGeneralHelper.EEA_USER_KEY, false)
        if (!is_eea_user) {
            rel_user_consent!!.visibility = View.GONE
            view_below_user_consent!!.visibility = View.GONE
        } else {
            rel_user_consent!!.visibility = View.VISIBLE
            view_below_user_consent!!.visibility = View.VISIBLE
        }
    }

    private fun PrivacyPolicyScreen() {
        val intent = Intent(this@InfoActivity, PrivacyPolicyActivity::class.java)
        startActivity(intent)
    }

    private fun LicenseAgreement() {
        val dialog = LicensesDialog.Builder(this).setNotices(R.raw.notices).build()
        dialog.show()
    }

    fun ConformResetDialog() {
        // Reuses the dialog_rate layout and relabels its header, message and both buttons for the
        // consent reset.
        val confirm_dialog = Dialog(this, R.style.TransparentBackground)
        confirm_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirm_dialog.setContentView(R.layout.dialog_rate)

        val btn_yes = confirm_dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = confirm_dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_header = confirm_dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = confirm_dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)

        txt_header.text = "Reset Consent"
        txt_message.text = "This will reset the state of the UMP SDK so that you can simulate a user's first install experience.\nAre you sure you want to reset?"
        btn_yes.text = "Reset"
        btn_no.text = "Cancel"

        btn_yes.setOnClickListener {
            // The dialog is dismissed whether or not consent info exists; the success toast
            // appears only when reset was actually called.
            if (mConsentInformation != null) {
                mConsentInformation!!.reset()
                com.ixdetix.video.photo.utils.Constant.ShowSuccessToast(this,"UMP SDK Consent reset successfully!")
            }
            confirm_dialog.dismiss()
        }

        btn_no.setOnClickListener {
            confirm_dialog.dismiss()
        }

        confirm_dialog.show()
    }

    /**
     * Builds the client with pending purchases enabled and this activity as the purchase listener,
     * starts the connection and then checks purchases already owned.
     */
    private fun InAppBillingSetup() {
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener(this).build()

        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        queryPurchases()
    }

    private fun ConformPurchaseDialog() {

        // Same reused layout as the consent dialog, relabeled to confirm buying the remove-ads
        // product.
        val confirm_dialog = Dialog(this, R.style.TransparentBackground)
        confirm_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirm_dialog.setContentView(R.layout.dialog_rate)

        val btn_yes = confirm_dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = confirm_dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_header = confirm_dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = confirm_dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)

        txt_header.text = "Confirm Your In-App Purchase"
        txt_message.text = "With purchasing this item all ads from application will be removed."
        btn_yes.text = "Purchase"
        btn_no.text = "Cancel"

        btn_yes.setOnClickListener {
            try {
                // An exception while starting the purchase is printed, and the dialog still
                // closes.
                InAppPurchase()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            confirm_dialog.dismiss()
        }

        btn_no.setOnClickListener {
            confirm_dialog.dismiss()
        }

        confirm_dialog.show()

    }

    /**
     * Asks for details of the single remove-ads INAPP product and launches the billing flow for
     * the matching entry. An empty details list launches nothing. The launch response code is read
     * and dropped, so the outcome is known only through onPurchasesUpdated.
     */
    private fun InAppPurchase() {
        val productList = ImmutableList.of(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP).build()
        )

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(productList).build()

        mBillingClient!!.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { _, productDetailsList ->
            for (productDetails in productDetailsList) {
                // Only the entry whose ID equals REMOVE_ADS_PRODUCT_ID gets a flow.
                val productId = productDetails.productId
                if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID == productId) {
                    val productDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                    mBillingClient!!.launchBillingFlow(this, billingFlowParams)
                        .responseCode
                }
            }
        }
    }

    /**
     * Restores ad-free status from purchases already on the account. The flag is only ever set to
     * true here and never cleared, so a missing purchase leaves any earlier true value in place.
     * Views are not hidden here; the next AdMobConsent in onResume reads the flag.
     */
    private fun queryPurchases() {
        mBillingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        ) { _, purchases ->
            if (purchases.isNotEmpty()) {
                for (purchase in purchases) {
                    val purchases1 = purchase.products
                    // A purchase may hold several product IDs, so membership is tested rather than
                    // equality.
                    if (purchases1.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                        FastSave.getInstance()
                            .saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    }
                }
            }
        }
    }

    /**
     * OK with a non-null list hands each purchase to handlePurchase. USER_CANCELED does nothing.
     * ITEM_ALREADY_OWNED marks the app ad-free at once. Any other response code is ignored.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if ((result.responseCode == BillingClient.BillingResponseCode.OK)
            && purchases != null
        ) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance()
                .saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
            HideViews()
        }
    }

    /**
     * Only PURCHASED purchases are handled, so pending ones change nothing. An unacknowledged
     * purchase is acknowledged and marked ad-free only when the acknowledgement returns OK, with
     * no product check. An acknowledged one is marked ad-free only if it contains the remove-ads
     * ID.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseResponseListener =
                AcknowledgePurchaseResponseListener { billingResult ->
                    Log.e(
                        "result",
                        billingResult.responseCode.toString() + "::" + billingResult.debugMessage
                    )
                    // A failed acknowledgement is only logged, and the flag stays unchanged.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance()
                            .saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                        HideViews()
                    }
                }
            if (purchase.isAcknowledged == false) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                mBillingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            } else {
                val purchases1 = purchase.products
                if (purchases1.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance()
                        .saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    HideViews()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a flag saved while away, or a change in connectivity, takes
        // effect when the user returns.
        AdMobConsent()
    }

    /**
     * Three outcomes: the ad-free flag hides the views, being offline hides the views, otherwise
     * AdsProcess decides.
     */
    private fun AdMobConsent() {
        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            if (EUGeneralClass.isOnline(this)) {
                AdsProcess()
            } else {
                HideViews()
            }
        } else {
            HideViews()
        }
    }

    private fun AdsProcess() {

        // Ads load only when the Play Store user flag is true; without it the ad area and the
        // purchase rows are hidden.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            LoadAdMobBannerAd()
            LoadAdMobInterstitialAd()
        } else
            HideViews()
    }

    /**
     * Looks up ad_layout itself, because rel_ad_layout is otherwise bound only when a banner
     * loads. It also hides the consent row, even for EEA users.
     */
    private fun HideViews() {

        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE

        rel_ad_free!!.visibility = View.GONE
        view_below_ad_free!!.visibility = View.GONE

        rel_user_consent!!.visibility = View.GONE
        view_below_user_consent!!.visibility = View.GONE
    }

    private fun LoadAdMobBannerAd() {

        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.VISIBLE
        // Clears any banner from an earlier resume so repeated onResume calls do not stack
        // banners.
        rel_ad_layout!!.removeAllViews()

        val row_ad_mob_banner = AdView(this)
        row_ad_mob_banner.setAdSize(getAdSize())
        // ad_mob_banner_ad_id must already be set, or the !! throws here.
        row_ad_mob_banner.adUnitId = EUGeneralHelper.ad_mob_banner_ad_id!!
        row_ad_mob_banner.loadAd(banner_adRequest!!)
        rel_ad_layout!!.addView(row_ad_mob_banner)
    }

    private fun getAdSize(): AdSize {
        // Width in dp of the current configuration. For example, 411 on a 411dp-wide phone asks
        // for an anchored adaptive banner 411dp wide in the current orientation.
        val windowWidth = resources.configuration.screenWidthDp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, windowWidth)
    }

    private fun LoadAdMobInterstitialAd() {

        try {
            interstitial_adRequest = AdRequest.Builder().build()

            // The load is asynchronous, so a back press before onAdLoaded finds the field null and
            // just finishes.
            InterstitialAd.load(
                this,
                EUGeneralHelper.ad_mob_interstitial_ad_id!!,
                interstitial_adRequest!!,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        ad_mob_interstitial = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        ad_mob_interstitial = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only Play Store users without the ad-free flag get the interstitial attempt; everyone else
     * leaves straight away.
     */
    override fun onBackPressed() {
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
                ShowAdMobInterstitialAd()
            } else
                BackScreen()
        } else
            BackScreen()
    }

    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // Checks the whole process lifecycle, not just this activity, and shows the ad only
            // while the app is at least STARTED.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd()
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
    }

    private fun DisplayInterstitialAd() {

        if (ad_mob_interstitial != null) {
            // Dismissal and show failure both finish the screen. Leaving therefore waits for the
            // ad to close, and a failure does not strand the user.
            ad_mob_interstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.")
                    BackScreen()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.e("TAG", "The ad failed to show.")
                    BackScreen()
                }

                override fun onAdShowedFullScreenContent() {
                    // Cleared once shown, so a second back press cannot replay the same ad.
                    ad_mob_interstitial = null
                    Log.e("TAG", "The ad was shown.")
                }
            }
        }

        // Reached only from ShowAdMobInterstitialAd after its null check, so the field is set
        // here.
        ad_mob_interstitial!!.show(this)

        // Cleared right after show is requested; BackScreen sets it true again once the ad is
        // dismissed or fails.
        EUGeneralHelper.is_show_open_ad = false
    }

    private fun BackScreen() {
        // Restored before finishing, so the flag is true whenever this screen closes through
        // BackScreen.
        EUGeneralHelper.is_show_open_ad = true
        finish()
        // Must follow finish so the exit animation applies to this activity's close.
        AppConstants.overridePendingTransitionExit(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps an older instance's destroy from clearing a reference that a
        // newer instance has already taken.
        if (info_activity === this) info_activity = null
    }
}
