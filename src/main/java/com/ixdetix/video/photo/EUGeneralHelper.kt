/*
 * Holds app-wide settings in one singleton: ad unit IDs, store and policy links, preference key
 * names and on/off flags. Most fields are var, so any code can reassign them at run time; every
 * reader sees the latest value, with no locking.
 */
package com.ixdetix.video.photo

object EUGeneralHelper {

    //--------------------------------Change these IDS------------------------------------
    var ad_mob_pub_id: String? = null
    /**
     * Each ad ID starts null, so callers must assign or null-check it before use.
     */
    var ad_mob_app_id: String? = null
    var ad_mob_banner_ad_id: String? = null
    var ad_mob_banner_rectangle_ad_id: String? = null
    var ad_mob_open_ads_ad_id: String? = null
    var ad_mob_interstitial_ad_id: String? = null
    var ad_mob_native_ad_id: String? = null
    var is_ad_closed: Boolean = false
    var roboto_font_path: String = "Roboto-Regular.ttf"


    var feedback_email_id: String = "feedback@sample-studio.example"
    /**
     * The query ends at an empty id= value, so this string is a prefix, not a complete link.
     */
    var rate_url: String = "https://play.google.com/store/apps/details?id="
    var more_url: String = "https://play.google.com/store/apps/developer?id=Sample+Studio"
    var REMOVE_ADS_PRODUCT_ID: String = "ad.free_remove.ads"

    var is_show_open_ad: Boolean = true
    val privacy_policy_url: String =
        "http://policy.example/SampleStudio/privacy_policy.html"
    /**
     * These hold key names, not the stored values themselves.
     */
    var GOOGLE_PLAY_STORE_USER_KEY: String = "GOOGLE_PLAY_STORE_USER_ONLY"
    var REMOVE_ADS_KEY: String = "REMOVE_ADS"
    var SHOW_NON_PERSONALIZE_ADS_KEY: String = "SHOW_NON_PERSONALIZE_ADS"
    val ADS_CONSENT_SET_KEY: String = "ADS_CONSENT_SET"
    val EEA_USER_KEY: String = "EEA_USER"
    var is_come_from_start: Boolean = true
    var is_show_interstitial_ad: Boolean = true
}
