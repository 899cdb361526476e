/*
 * Runs the start screen: three tiles open the home flow, the saved-work list or an info screen,
 * and an ad-free image offers a one-time in-app purchase that removes ads. The home and saved-work
 * tiles need permission first. Each of them records its target in activityName before asking, and
 * onRequestPermissionsResult reads that value back once the user answers. A purchase query and
 * purchase updates both lead to a FastSave boolean under REMOVE_ADS_KEY and to HideViews. That
 * flag is checked on every onResume and on back press, and it decides whether a rectangle banner
 * loads and which exit screen appears.
 */
package com.ixdetix.video.photo

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import rb.exit.nativelibrary.MyExitView

/**
 * Implements PurchasesUpdatedListener so the billing client built in InAppBillingSetup reports
 * purchase results to onPurchasesUpdated.
 */
class StartActivity : AppCompatActivity(), PurchasesUpdatedListener {

    /**
     * Holds NEXT_SCREEN or MYWORK_SCREEN for the last tapped tile and starts empty.
     * onRequestPermissionsResult treats any value other than NEXT_SCREEN, including the empty one,
     * as the saved-work target.
     */
    var activityName = ""
    /**
     * These two are declared var but are only compared against, so they work as fixed tags for
     * activityName.
     */
    var NEXT_SCREEN = "next_screen"
    var MYWORK_SCREEN = "mywork_screen"
    /**
     * Set twice: onCreate loads view_push, then initViews replaces it with button_push, which is
     * the animation every click plays.
     */
    var push_animation: Animation? = null

    var rel_start: RelativeLayout? = null
    var rel_my_work: RelativeLayout? = null
    var rel_info: RelativeLayout? = null
    var mPermissionClass: PermissionClass? = null
    var rel_ad_layout: RelativeLayout? = null
    var banner_adRequest: AdRequest? = null
    var img_ad_free: ImageView? = null
    /**
     * Built once in InAppBillingSetup; every billing call dereferences it with !!, so those calls
     * rely on onCreate having run.
     */
    private var mBillingClient: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must be called before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_start)

        // Publishes this instance through the companion field, which onBackPressed passes to
        // EUGeneralClass.ExitDialog.
        startActivity = this
        mPermissionClass = PermissionClass(this)
        MyExitView.init(this)

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push)
        img_ad_free = findViewById(R.id.img_ad_free)

        // Billing is set up before the listeners are attached, so mBillingClient already exists
        // when the ad-free image can start a purchase.
        InAppBillingSetup()
        initViews()
        initListeners()
    }

    private fun initViews() {
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push)
        rel_start = findViewById(R.id.rel_start)
        rel_my_work = findViewById(R.id.rel_my_work)
        rel_info = findViewById(R.id.rel_info)
    }

    private fun initListeners() {
        rel_start!!.setOnClickListener {
            rel_start!!.startAnimation(push_animation)
            // The target is recorded before the permission check so the result callback can resume
            // the same navigation after the user grants access.
            activityName = NEXT_SCREEN

            if (mPermissionClass!!.HasPermission()) NextProcessScreen()
            else mPermissionClass!!.RequestPermissions()
        }

        rel_my_work!!.setOnClickListener {
            rel_my_work!!.startAnimation(push_animation)
            activityName = MYWORK_SCREEN

            if (mPermissionClass!!.HasPermission()) MyWorkScreen()
            else mPermissionClass!!.RequestPermissions()
        }

        rel_info!!.setOnClickListener {
            rel_info!!.startAnimation(push_animation)
            // The info screen needs no permission and leaves activityName unchanged.
            startActivity(Intent(this, InfoActivity::class.java))
        }

        img_ad_free!!.setOnClickListener {
            it.startAnimation(push_animation)
            ConformPurchaseDialog()

        }

    }

    companion object {
        /**
         * Static reference to the live instance; onDestroy clears it only when it still points to
         * that same instance.
         */
        var startActivity: StartActivity? = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Re-checks permission through HasPermission instead of reading grantResults. When access
        // is still denied and checkRequestPermissionRationale returns false, openSettingDialog is
        // shown. Otherwise nothing happens, and the user can tap the tile again.
        if (mPermissionClass!!.HasPermission()) {

            if (activityName.equals(NEXT_SCREEN)) {
                NextProcessScreen()
            } else {
                MyWorkScreen()
            }

        } else {
            if (!mPermissionClass!!.checkRequestPermissionRationale()) {
                mPermissionClass!!.openSettingDialog()
            }
        }
    }

    private fun NextProcessScreen() {

        // Checks the tag again, ignoring case, so this does nothing unless the start tile set it.
        // The helper flag is set before HomeActivity is launched.
        if (activityName.equals(NEXT_SCREEN, ignoreCase = true)) {
            EUGeneralHelper.is_show_interstitial_ad = true
            startActivity(Intent(this, HomeActivity::class.java))
        }
    }

    private fun MyWorkScreen() {
        // The flag is set before the launch so it is already in place when MyWorkActivity starts.
        EUGeneralHelper.is_come_from_start = true
        startActivity(Intent(this, MyWorkActivity::class.java))
    }

    private fun InAppBillingSetup() {

        // setListener(this) routes every purchase result from launchBillingFlow to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this).build()

        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        // Looks up in-app purchases the user already owns, so an earlier ad removal hides the ad
        // views on this screen.
        queryPurchases()
    }

    private fun ConformPurchaseDialog() {

        // Reuses the dialog_rate layout; its header, message and button texts are overwritten
        // below.
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)

        val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_header = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)

        txt_header!!.text = "Confirm Your In-App Purchase"
        txt_message!!.text = "With purchasing this item all ads from application will be removed."

        btn_yes!!.text = "Purchase"
        btn_no!!.text = "Cancel"

        btn_yes.setOnClickListener {
            // Any exception thrown while starting the product query is printed, and the dialog is
            // dismissed either way. The purchase screen itself opens later, from the async
            // callback.
            try {
                InAppPurchase()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }

        btn_no.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun InAppPurchase() {

        // Queries a single in-app product, the one named by REMOVE_ADS_PRODUCT_ID.
        val skuList: ImmutableList<Product> = ImmutableList.of(
            Product.newBuilder()
                .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(skuList)
            .build()

        // The flow is launched only for details whose id equals REMOVE_ADS_PRODUCT_ID, so an empty
        // details list opens nothing. The outcome of the purchase arrives in onPurchasesUpdated.
        mBillingClient!!.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->

            for (skuDetails in productDetailsList) {

                val productID = skuDetails.productId

                if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID == productID) {

                    val productDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails)
                            .build()
                    )

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    mBillingClient!!.launchBillingFlow(this, billingFlowParams).responseCode
                }
            }
        }
    }

    private fun queryPurchases() {

        // Only PURCHASED entries whose products include REMOVE_ADS_PRODUCT_ID set the flag;
        // pending entries are skipped. The view change is posted with runOnUiThread.
        mBillingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { billingResult, list ->

            if (list.isNotEmpty()) {
                for (purchase in list) {
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue
                    }
                    val products = purchase.products
                    if (products.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                        runOnUiThread { HideViews() }
                    }
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {

        // An OK result passes each purchase to handlePurchase. A user cancel and any other code
        // leave everything unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item re-runs queryPurchases, so the flag and the hidden views are
            // restored from the existing purchase.
            queryPurchases()
        }
    }

    private fun handlePurchase(purchase: Purchase) {

        // Only PURCHASED purchases are handled. An unacknowledged one is acknowledged first, and
        // the flag is saved only when the acknowledgement returns OK. An acknowledged one is
        // checked for REMOVE_ADS_PRODUCT_ID and applied directly.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            val listener = AcknowledgePurchaseResponseListener { billingResult ->
                Log.e("result", billingResult.responseCode.toString() + "::" + billingResult.debugMessage)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    HideViews()
                }
            }
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, listener)

            } else {
                val products = purchase.products
                if (products.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true)
                    HideViews()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a finished purchase or a change in connectivity
        // shows in the ad area the next time the screen resumes.
        AdMobConsent()
    }

    private fun AdMobConsent() {

        // Example: flag false, online and the Play Store user flag true loads the banner. Flag
        // false and offline hides both views. Flag true hides them whatever the network state.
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

        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            LoadAdMobBannerRectangleAd()
        } else {
            HideViews()
        }
    }

    private fun HideViews() {
        // Looks the views up again on each call, so it works whichever path reaches it first. It
        // also hides the ad-free image, so the purchase entry disappears together with the ads.
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE

        img_ad_free = findViewById(R.id.img_ad_free)
        img_ad_free!!.visibility = View.GONE
    }

    private fun LoadAdMobBannerRectangleAd() {

        // Builds a new AdView on each call, and removeAllViews clears the earlier one, so repeated
        // onResume calls leave a single banner. The !! on the ad unit id means a null id throws
        // here.
        banner_adRequest = AdRequest.Builder().build()
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.VISIBLE

        val adView = AdView(this)
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adView.adUnitId = EUGeneralHelper.ad_mob_banner_rectangle_ad_id!!
        adView.loadAd(banner_adRequest!!)
        rel_ad_layout!!.removeAllViews()
        rel_ad_layout!!.addView(adView)
    }

    override fun onBackPressed() {
        // MyExitView's exit screen is used only when ads are not removed, the device is online and
        // the Play Store user flag is set. The other three paths show EUGeneralClass.ExitDialog.
        // In the exit-screen branch, IS_ADS_REMOVED is always false.
        val IS_ADS_REMOVED = FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)

        if (IS_ADS_REMOVED) {
            EUGeneralClass.ExitDialog(this, startActivity!!)
        } else {

            if (EUGeneralClass.isOnline(this)) {

                if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
                    MyExitView.OpenExitScreen(IS_ADS_REMOVED, EUGeneralHelper.ad_mob_native_ad_id)
                } else {
                    EUGeneralClass.ExitDialog(this, startActivity!!)
                }
            } else {
                EUGeneralClass.ExitDialog(this, startActivity!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older instance's destroy from clearing the field after a
        // newer instance's onCreate has already replaced it.
        if (startActivity === this) startActivity = null
    }
}
