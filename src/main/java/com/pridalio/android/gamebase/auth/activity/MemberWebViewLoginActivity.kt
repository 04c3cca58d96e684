/*
 * Hosts the login page in a WebView that fills the screen and checks navigations for the callback
 * URL. The login URL and the callback URL both arrive as intent extras.
 */
package com.pridalio.android.gamebase.auth.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pridalio.android.gamebase.authprovider.BaseAuthProvider

/**
 * Shows the login page. When the page goes to the callback URL, the screen finishes with
 * RESULT_OK and that URL as its result's data; back cancels.
 */
class MemberWebViewLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing callback extra becomes empty, and an empty callback never matches, so without
        // it the screen never finishes with RESULT_OK.
        val callbackUrl = intent.getStringExtra(BaseAuthProvider.EXTRA_CALLBACK_URL).orEmpty()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Still called for every navigation by the default shouldOverrideUrlLoading(WebView, WebResourceRequest).")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (callbackUrl.isEmpty() || !url.startsWith(callbackUrl)) {
                    return false
                }
                setResult(RESULT_OK, Intent().setData(Uri.parse(url)))
                finish()
                return true
            }
        }
        setContentView(webView)
        // The page is loaded after the client is set, so redirects from the first page already go
        // through the callback check.
        webView.loadUrl(intent.getStringExtra(BaseAuthProvider.EXTRA_LOGIN_URL).orEmpty())
    }
}
