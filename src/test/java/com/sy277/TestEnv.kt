/*
 * Setup shared by the Robolectric tests: one StoreServer at a time, app flags reset to known
 * values, and waits that keep the main looper running so answers from the server thread are
 * delivered.
 */
package com.sy277

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.sy277.app.AppBuildConfig
import com.sy277.app.model.UserInfoModel
import com.sy277.stub.server.StoreServer
import com.sy277.stub.signin.SignInStandIn
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Starts a fresh server stand-in for each test, points the app at it and signs a user in. */
object TestEnv {
    lateinit var server: StoreServer

    fun start(user: String? = "player01"): StoreServer {
        // Stops the previous server, since server outlives each test in this object.
        if (::server.isInitialized) server.stop()
        server = StoreServer()
        AppBuildConfig.API_URL = server.url
        AppBuildConfig.IS_CN = true
        AppBuildConfig.NOT_ZDY_APP = true
        // Logging out first means a null user leaves the app signed out, whatever an earlier test
        // left.
        UserInfoModel.getInstance().logout()
        if (user != null) SignInStandIn.signIn(server, user)
        return server
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round runs 10 ms of main-looper time and sleeps 5 ms for the server thread;
            // after 10 s check fails with "timed out".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        // A last idle runs tasks queued by the step that met the condition.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast()?.toString() == text }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps a button of the dialog shown last: BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    fun tapDialog(button: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
