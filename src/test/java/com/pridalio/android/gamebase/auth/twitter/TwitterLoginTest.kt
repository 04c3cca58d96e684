/*
 * Tests the login provider that AuthProviderFactory.create() returns, along with TwitterTokenStore
 * and the MemberWebViewLoginActivity screen, under Robolectric. login() is expected to clear
 * stored tokens and start that screen for a result, with a login URL that carries the protocol and
 * a code challenge. The screen loads the URL and finishes with the callback URL once navigation
 * reaches it. Code challenges must be new and URL-safe each time, and the token and the secret are
 * stored independently.
 */
package com.pridalio.android.gamebase.auth.twitter

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseLanguage
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.twitter.token.TwitterTokenStore
import com.pridalio.android.gamebase.model.AuthProviderConfiguration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TwitterLoginTest {
    /**
     * Stored values are shared across instances, as the fresh TwitterTokenStore objects in the
     * third test show by reading them back.
     */
    private val store = TwitterTokenStore()

    @Before
    fun setUp() {
        GamebaseSystemInfo.getInstance().initialize(RuntimeEnvironment.getApplication(), GamebaseLanguage())
    }

    @Test
    fun loginOpensWebLoginScreenClearsTokensAndScreenReturnsCallback() {
        store.saveAccessToken("old-token")
        store.saveAccessTokenSecret("old-secret")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AuthProviderFactory.create().login(
            activity, AuthProviderConfiguration("https://login.test/authorize", "gamebase://callback"))

        // The screen must be started for a result and receive the full URL in the "loginUrl"
        // extra.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MemberWebViewLoginActivity::class.java.name, started.intent.component?.className)
        val url = started.intent.getStringExtra("loginUrl")!!
        val uri = Uri.parse(url)
        // The configured login URL's host is kept, and the protocol and the code challenge are
        // added as query parameters.
        assertEquals("login.test", uri.host)
        assertEquals("oauth2", uri.getQueryParameter("authorization_protocol"))
        assertNotNull(uri.getQueryParameter("codeChallenge"))
        // Tokens from an earlier login are cleared.
        assertNull(store.getAccessToken())
        assertNull(store.getAccessTokenSecret())

        val screen = Robolectric.buildActivity(MemberWebViewLoginActivity::class.java, started.intent).setup().get()
        // The WebView is expected to be the first child of the content view.
        val webView = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        // A page inside the login flow stays in the WebView, and the screen keeps running.
        assertFalse(client.shouldOverrideUrlLoading(webView, navigation("https://login.test/consent")))
        assertFalse(screen.isFinishing)
        val callback = "gamebase://callback?code=abc"
        // The callback URL is intercepted and ends the screen with RESULT_OK, with its full text,
        // code included, as the result data.
        assertTrue(client.shouldOverrideUrlLoading(webView, navigation(callback)))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(callback, shadowOf(screen).resultIntent.dataString)
    }

    @Test
    fun everyLoginGetsFreshUrlSafeCodeChallenge() {
        val provider = AuthProviderFactory.create()
        val challenges = List(50) { provider.getLoginParameters()["codeChallenge"] as String }
        // Each challenge must be exactly 44 characters of letters, digits, '_' and '-', so no '+',
        // '/' or '=' padding appears; all 50 must differ.
        challenges.forEach { assertTrue(it, it.matches(Regex("[A-Za-z0-9_-]{44}"))) }
        assertEquals(challenges.size, challenges.toSet().size)
    }

    @Test
    fun tokenAndSecretAreSavedReadAndClearedApart() {
        store.saveAccessToken("token")
        store.saveAccessTokenSecret("secret")
        assertEquals("token", TwitterTokenStore().getAccessToken())
        assertEquals("secret", TwitterTokenStore().getAccessTokenSecret())

        // Clearing the token leaves the secret in place.
        store.clearAccessToken()
        assertNull(store.getAccessToken())
        assertEquals("secret", store.getAccessTokenSecret())
        store.clearAccessTokenSecret()
        assertNull(store.getAccessTokenSecret())
    }

    /** What a WebView hands its client when the page navigates. */
    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
