/*
 * Stand-in for the sign-in, which is outside this code: signs in a user that the server stand-in
 * holds, by name, and hands the user to UserInfoModel. For the start command and the tests.
 */
package com.sy277.stub.signin

import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app.model.UserInfoModel
import com.sy277.stub.server.StoreServer

object SignInStandIn {
    fun signIn(server: StoreServer, username: String) {
        val user = server.user(username) ?: error("the server stand-in holds no user $username")
        UserInfoModel.getInstance().login(Api.gson.fromJson(user, UserInfoVo.DataBean::class.java))
    }
}
