/*
 * Walks through a game's login under Robolectric. It stores old Twitter tokens, starts a Twitter
 * login, drives the web login screen to its callback URL, and prints the screen's result and the
 * stored tokens. It then waits on a GBTokenManagerBase subclass while a coroutine ends a login,
 * and checks PushFcm.validate before and after the manifest's meta-data names Firebase strings.
 * runBlocking keeps everything on one thread, so the launched coroutine runs only while the main
 * body is suspended.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.strategy.GBTokenManagerBase
import com.pridalio.android.gamebase.auth.twitter.AuthProviderFactory
import com.pridalio.android.gamebase.auth.twitter.token.TwitterTokenStore
import com.pridalio.android.gamebase.authprovider.BaseAuthProvider
import com.pridalio.android.gamebase.model.AuthProviderConfiguration
import com.pridalio.android.gamebase.model.LoggedInInfo
import com.pridalio.android.gamebase.purchase.gg.PurchaseGg
import com.pridalio.android.gamebase.push.fcm.PushFcm
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A game logs in with Twitter, waits on its own token manager, and checks its push setup. */
@RunWith(RobolectricTestRunner::class)
class LoginExample {
    /** The game's token manager: marks a login as running, then keeps what it left. */
    class GameSession : GBTokenManagerBase() {
        fun loginStarted() = setLoggedIn(true)
        /**
         * The info is stored before the running flag is cleared. In the other order there would be
         * a moment when no login runs but the finished login's info is not yet in place.
         */
        fun loginEnded(info: LoggedInInfo) {
            setLastLoggedInInfo(info)
            setLoggedIn(false)
        }
    }

    @Test
    fun run() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        GamebaseSystemInfo.getInstance().initialize(app, GamebaseLanguage())

        // Twitter login: tokens from an earlier session are stored.
        val twitter = AuthProviderFactory.create()
        val tokens = TwitterTokenStore()
        tokens.saveAccessToken("old-token")
        tokens.saveAccessTokenSecret("old-secret")
        println("stored: ${tokens.getAccessToken()} / ${tokens.getAccessTokenSecret()}")

        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        twitter.login(game, AuthProviderConfiguration("https://login.example/authorize", "mygame://login-done"))
        // The shadow records activities started for a result, so the login's intent can be read
        // here and reused below to build the login screen.
        val started = shadowOf(game).nextStartedActivityForResult
        println("opened ${started.intent.component?.className}")
        println("  url: ${started.intent.getStringExtra(BaseAuthProvider.EXTRA_LOGIN_URL)}")

        // The sign-in page redirects to the callback URL; the screen hands it back.
        val screen = Robolectric.buildActivity(MemberWebViewLoginActivity::class.java, started.intent).setup().get()
        // MemberWebViewLoginActivity sets the WebView as its whole content, so it is the only
        // child of the content frame.
        val webView = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mygame://login-done?code=abc")
        val ok = shadowOf(screen).resultCode == Activity.RESULT_OK
        println("screen result: ${if (ok) "RESULT_OK" else "canceled"} ${shadowOf(screen).resultIntent.dataString}")
        // Printed again so it can be compared with the stored line printed before the login.
        println("stored after login: ${tokens.getAccessToken()} / ${tokens.getAccessTokenSecret()}")

        // The game's token manager, asked while a login runs and after it ends.
        val session = GameSession()
        session.loginStarted()
        // launch only queues the coroutine. It starts when the main body suspends, and after its
        // 500 ms delay it ends the login.
        launch {
            delay(500)
            session.loginEnded(LoggedInInfo().apply { userId = "user-1"; accessToken = "gb-token" })
        }
        println("waited while login ran: ${session.waitAndGetLastLoggedInInfo(2).getOrNull()?.userId}")
        // The second call comes after the first has returned, so it shows what the manager answers
        // when no login is running.
        println("asked after it ended: ${session.waitAndGetLastLoggedInInfo(2).getOrNull()?.userId}")

        // Push: the manifest lists the Firebase strings that must exist.
        println("PushFcm.validate, manifest's list: ${PushFcm.validate(app) ?: "ok"}")
        // Robolectric's mutable package info is what the package manager hands back, so adding
        // this meta-data changes the list of string names that validate is given to look for.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("com.gamebase.sdk.push.firebase.resources_validate", "google_app_id,firebase_url")
        val error = PushFcm.validate(app)
        println("PushFcm.validate, 'firebase_url' missing: ${error?.code} ${error?.message}")

        // Prints the version that each of the three adapter modules reports.
        println("adapterVersion: PurchaseGg ${PurchaseGg.adapterVersion}, " +
            "PushFcm ${PushFcm.adapterVersion}, Twitter ${twitter.adapterVersion}")
    }
}
