/*
 * Shows the page at EUGeneralHelper.privacy_policy_url in a WebView. The back arrow and the back
 * key both finish the screen, with AppConstants' enter and exit transitions on opening and
 * closing.
 */
package com.ixdetix.video.photo

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.overridePendingTransitionEnter(this)
        setContentView(R.layout.activity_privacy_policy)

        val web_view = findViewById<WebView>(R.id.privacy_web_view)
        // Keeps followed links inside this WebView instead of opening a browser.
        web_view.webViewClient = WebViewClient()
        // Loaded with the WebView's default settings, because nothing here changes them.
        web_view.loadUrl(EUGeneralHelper.privacy_policy_url)

        // Routed through onBackPressed so the arrow gets the same exit transition as the back key.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        finish()
        AppConstants.overridePendingTransitionExit(this)
    }
}
