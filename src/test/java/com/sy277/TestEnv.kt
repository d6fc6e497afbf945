package com.sy277

import android.os.Looper
import com.sy277.app.AppBuildConfig
import com.sy277.app.model.UserInfoModel
import com.sy277.stub.server.StoreServer
import com.sy277.stub.signin.SignInStandIn
import org.robolectric.Shadows.shadowOf

/** Starts a fresh server stand-in for each test, points the app at it and signs a user in. */
object TestEnv {
    lateinit var server: StoreServer

    fun start(user: String? = "player01"): StoreServer {
        server = StoreServer()
        AppBuildConfig.API_URL = server.url
        AppBuildConfig.IS_CN = true
        AppBuildConfig.NOT_ZDY_APP = true
        UserInfoModel.getInstance().logout()
        if (user != null) SignInStandIn.signIn(server, user)
        return server
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
