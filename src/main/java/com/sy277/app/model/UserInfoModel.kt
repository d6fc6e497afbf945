/*
 * Keeps one process-wide UserInfoModel, created eagerly, that stores the current user.
 */
package com.sy277.app.model

import com.sy277.app.core.data.model.user.UserInfoVo
import org.greenrobot.eventbus.EventBus

/** Holds the signed-in user; a new or changed user is posted on the default EventBus. */
class UserInfoModel private constructor() {
    var userInfo: UserInfoVo.DataBean? = null
        private set

    fun login(user: UserInfoVo.DataBean) {
        userInfo = user
        // Subscribers receive this same DataBean object.
        EventBus.getDefault().post(user)
    }

    fun logout() {
        // Posts nothing, so EventBus subscribers are not told about the sign-out.
        userInfo = null
    }

    companion object {
        private val instance = UserInfoModel()

        @JvmStatic
        fun getInstance() = instance
    }
}
