/*
 * Wraps the signed-in user's data as the server returns it; the outer class only names DataBean.
 */
package com.sy277.app.core.data.model.user

class UserInfoVo {
    /** The signed-in user, as the server answers it. */
    class DataBean {
        var uid = 0
        var username: String? = null
        var nickname: String? = null
        /**
         * Sent as the token parameter by the Plus order and game auth requests.
         */
        var token: String? = null
        var icon: String? = null
        var mobile: String? = null
        var idcard: String? = null
        /** 1 while the user has never had a Plus membership. */
        var never_plus = 0
    }
}
