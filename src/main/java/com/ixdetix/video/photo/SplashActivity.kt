/*
 * Runs the launch screen, which decides within a few seconds whether the app shows ads and then
 * opens StartActivity. It checks Play Billing for the remove-ads product, and after a fixed
 * 5-second wait it reads the result. If ads are still allowed and the device is online, it gathers
 * UMP consent, starts the Mobile Ads SDK and tries to load one interstitial. Ad_Show works as a
 * one-shot token shared by the ad-load callbacks and several delayed fallbacks, so that only the
 * first of them moves on. Results such as remove-ads and EEA status are kept in FastSave under
 * EUGeneralHelper keys.
 */
package com.ixdetix.video.photo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.Window
import android.view.WindowManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.atomic.AtomicBoolean

class SplashActivity : Activity(), PurchasesUpdatedListener {
    /**
     * Holds the loaded interstitial. It is cleared once the ad shows or fails to load.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null
    /**
     * Delay in seconds before the ad-free path opens StartActivity, so 3 gives a 3000 ms wait.
     */
    var waiting_second = 3
    /**
     * True only while an interstitial load is pending. Whichever of the load callback, the
     * 15-second timer or the failure timer runs first sets it false, and the others then do
     * nothing.
     */
    var Ad_Show = false
    /**
     * Set from the billing setup callback and read once, when the 5-second decision runs.
     */
    var in_app_check = false


    var mConsentInformation: ConsentInformation? = null

    var mConsentForm: ConsentForm? = null

    var TAG = "SplashActivity :"
    /**
     * Makes initializeMobileAdsSdk, and the ContinueAdsProcess call inside it, run at most once
     * per activity instance.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private var mBillingClient: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Turns off the app-open ad while the splash screen is showing. DisplayInterstitialAd
        // turns it back on after an interstitial is dismissed.
        EUGeneralHelper.is_show_open_ad = false
        SetView()
    }

    private fun SetView() {
        // Purchase updates come back to this activity through onPurchasesUpdated.
        mBillingClient =
            BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                try {
                    val params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                    // Only sets the flag when the product id appears somewhere in the printed text
                    // of the purchase list. An empty list leaves it false.
                    mBillingClient!!.queryPurchasesAsync(
                        params
                    ) { result: BillingResult, list: List<Purchase?> ->
                        // remember whether the remove-ads product is among the owned purchases

                        in_app_check = list.toString()
                            .contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
        // Starts a second INAPP query right after startConnection. This one writes REMOVE_ADS_KEY
        // directly and only ever sets it to true, never clears it.
        queryPurchases()
        // The wait gives the asynchronous purchase checks time to finish. Example: the device is
        // offline and no stored flag is set, so the app goes ad-free. If it is online with no
        // flag, consent comes first.
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            if (in_app_check) {
                FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                ContinueWithoutAdsProcess()
            } else if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
                if (EUGeneralClass.isOnline(this@SplashActivity)) {
                    DoConsentProcess()
                } else {
                    ContinueWithoutAdsProcess()
                }
            } else {
                ContinueWithoutAdsProcess()
            }
        }, 5000)

    }

    private fun DoConsentProcess() {
        // Users are not tagged as under the age of consent.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this)

        mConsentInformation!!.requestConsentInfoUpdate(
            this,
            params, {
                // EEA_USER_KEY is true whenever consent status is anything other than
                // NOT_REQUIRED, and that includes UNKNOWN.
                if (mConsentInformation!!.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, false)
                    Log.e(TAG, "User Consent not required!")
                } else {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true)
                    Log.e(TAG, "User Consent required!")
                }
                // A form that can be loaded also marks the user as EEA, whatever the status was.
                if (mConsentInformation!!.isConsentFormAvailable) {

                    Log.e(TAG, "Consent Form needed!")
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true)

                    LoadConsentForm()
                } else {

                    Log.e(TAG, "Consent From not needed!")
                    // When ads can already be requested, initializeMobileAdsSdk below continues
                    // them, so ContinueAdsProcess runs once.
                    if (!mConsentInformation!!.canRequestAds()) ContinueAdsProcess()

                }

                // If ads can be requested, this runs as well as the form branch. The AtomicBoolean
                // guard stops a second initialization.
                if (mConsentInformation!!.canRequestAds()) {
                    initializeMobileAdsSdk()
                }
            }
            // Consent gathering failed.
        ) { requestConsentError -> ErrorProcess() }
    }

    /**
     * The form is shown only while status is REQUIRED. If the form loads with any other status,
     * nothing continues from here.
     */
    fun LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            this, { consentForm ->
                mConsentForm = consentForm
                if (mConsentInformation!!.consentStatus
                    == ConsentInformation.ConsentStatus.REQUIRED
                ) {
                    // The callback runs whether or not formError is set. It reloads the form,
                    // which shows again only if status is still REQUIRED, records that consent was
                    // handled and continues to ads.
                    mConsentForm!!.show(
                        this@SplashActivity
                    ) { formError -> // Consent has been gathered.
                        LoadConsentForm()
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true)
                        ContinueAdsProcess()
                    }
                }
            }
            // Handle the error.
        ) { formError -> ErrorProcess() }
    }


    private fun initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first call gets past this point.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            Log.e(TAG, "Mobile Ads already initialized!")
            return
        }
        MobileAds.initialize(
            this
        ) { initializationStatus ->
            Log.e(
                "Mobile Ads :",
                "Mobile Ads initialize complete!"
            )
        }
        // Continues at once without waiting for initialization to complete.
        ContinueAdsProcess()

    }

    /**
     * If consent gathering fails, the stored remove-ads flag alone decides the path. Connectivity
     * and consent state are not checked again.
     */
    private fun ErrorProcess() {
        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            ContinueAdsProcess()
        } else {
            ContinueWithoutAdsProcess()
        }
    }

    /**
     * Looks at every owned purchase's product list, not its printed text. Purchase state is not
     * checked here.
     */
    private fun queryPurchases() {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        mBillingClient!!.queryPurchasesAsync(
            queryPurchasesParams
        ) { result: BillingResult?, purchases: MutableList<Purchase> ->
            // check purchases
            if (purchases.isNotEmpty()) {
                for (purchase in purchases) {
                    val productIds = purchase.products
                    if (productIds.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    }
                }
            }
        }
    }

    /**
     * Sets the remove-ads flag only on OK results or ITEM_ALREADY_OWNED. A cancellation is only
     * logged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) { // Handle user cancellation
            Log.d(
                TAG,
                "User Canceled" + billingResult.responseCode
            )
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) { // Item is already owned
            FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Purchases that are pending or in any other state are ignored.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) { // Grant entitlement to the user.
            val acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener =
                AcknowledgePurchaseResponseListener { billingResult ->
                    Log.e(
                        "result", billingResult.responseCode.toString() + "::" + billingResult
                            .debugMessage
                    )
                    // After a successful acknowledgement, the remove-ads flag is saved no matter
                    // which product was bought.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) { // Purchase acknowledged successfully
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                        ContinueWithoutAdsProcess()
                    }
                }
            // A purchase that is not yet acknowledged goes through the listener above. One that is
            // already acknowledged is checked against the remove-ads product id right away.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                mBillingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            } else {
                val productIds = purchase.products
                if (productIds.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    ContinueWithoutAdsProcess()
                }
            }


        }
    }


    private fun ContinueAdsProcess() {
        Log.e("SplashScreen", "Continue Ads process call!")
        // Ads are attempted only if GOOGLE_PLAY_STORE_USER_KEY was stored as true. Otherwise the
        // app takes the ad-free path.
        if (FastSave.getInstance()
                .getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        ) {

            // A fallback timer: if the ad has not loaded or shown within 15 seconds, Ad_Show is
            // still true and the app goes home.
            android.os.Handler(Looper.getMainLooper()).postDelayed({
                if (Ad_Show) {
                    HomeScreen()
                }
            }, (15 * 1000).toLong())



            LoadAdMobInterstitialAd()
        } else {
            ContinueWithoutAdsProcess()
        }

    }

    private fun ContinueWithoutAdsProcess() {
        // Tells other code that no interstitial is on screen.
        EUGeneralHelper.is_ad_closed = true
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            HomeScreen()
        }, (waiting_second * 1000).toLong())
    }


    private fun LoadAdMobInterstitialAd() {
        interstitial_adRequest = AdRequest.Builder().build()
        // Set before load is called, so the fallback timers can see that a load is pending.
        Ad_Show = true
        InterstitialAd.load(
            this, EUGeneralHelper.ad_mob_interstitial_ad_id!!,
            interstitial_adRequest!!, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        ad_mob_interstitial = interstitialAd
                    if (Ad_Show) {
                        // Shows the ad only while the app process is at least STARTED. If it is in
                        // the background, the token stays set and the 15-second timer opens
                        // StartActivity.
                        if (ProcessLifecycleOwner.get()!!.lifecycle.currentState
                                .isAtLeast(Lifecycle.State.STARTED)
                        ) {

                                // StartActivity is launched first without finishing, so it sits
                                // under the interstitial; this activity is finished only when the
                                // ad is dismissed or fails to show.
                                HomeScreenWithoutFinish()
                                Ad_Show = false
                                DisplayInterstitialAd()
                                // Turns off the transition animation for the activity launched
                                // just before.
                                overridePendingTransition(0, 0)

                        }
                    }

                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    ad_mob_interstitial = null
                    EUGeneralHelper.is_ad_closed = true

                    // If the load fails, StartActivity opens after 3000 ms, as long as no other
                    // path has used the token.
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            if (Ad_Show) {

                                HomeScreen()
                            }
                        }, 3000)

                }
            })
    }

    private fun DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The callback is set before show so that dismissal and failure reach it.
            ad_mob_interstitial!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.e("TAG", "The ad was dismissed.")
                        EUGeneralHelper.is_ad_closed = true
                        // The splash screen is finished only here or when the ad fails to show,
                        // because StartActivity is already running underneath.
                        finish()
                        EUGeneralHelper.is_show_open_ad = true
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when ad fails to show.
                        Log.e("TAG", "The ad failed to show.")
                        finish()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        // Set the ad reference to null so you don't show the ad a second time.
                        ad_mob_interstitial = null
                        Log.e("TAG", "The ad was shown.")
                    }
                }
        }

        ad_mob_interstitial!!.show(this)
        // Keeps the app-open ad turned off while the interstitial is on screen. It is turned back
        // on when the ad is dismissed.
        EUGeneralHelper.is_show_open_ad = false
    }


    /**
     * Opens StartActivity without finishing, so the splash screen can stay in place under the
     * interstitial.
     */
    private fun HomeScreenWithoutFinish() {
        Ad_Show = false
        val intent = Intent(this, StartActivity::class.java)
        startActivity(intent)
    }

    private fun HomeScreen() {
        // Also uses up the ad token, so any timer that fires later does not open StartActivity a
        // second time.
        Ad_Show = false
        val intent = Intent(this, StartActivity::class.java)
        startActivity(intent)
        finish()
    }


    companion object {
        /**
         * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters. If
         * MD5 is not available it returns an empty string.
         */
        fun md5(s: String): String {
            try {
                // Create MD5 Hash
                val digest: MessageDigest = MessageDigest
                    .getInstance("MD5")
                digest.update(s.toByteArray())
                val messageDigest: ByteArray = digest.digest()

                // Create Hex String
                val hexString = StringBuffer()
                for (i in messageDigest.indices) {
                    // Masking with 0xFF turns a signed byte into the range 0..255. For example, -1
                    // becomes 255, which is "ff".
                    var h = Integer.toHexString(0xFF and messageDigest[i].toInt())
                    // Pads one-digit values, so 10 becomes "a" and then "0a", and every byte adds
                    // exactly two characters.
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }
                return hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return ""
        }
    }


    override fun onBackPressed() {
        // Back on the splash screen ends the whole process instead of just closing this activity.
        ExitApp()
    }

    private fun ExitApp() {
        // Moves the task to the background and finishes, then kills the process and exits the VM.
        moveTaskToBack(true)
        finish()
        Process.killProcess(Process.myPid())
        System.exit(0)
    }
}
