/*
 * Assigns the shared instance, then starts the Utils and MMKV libraries, once per process start.
 */
package com.sy277.app

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV

class BaseApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        MMKV.initialize(this)
    }

    companion object {
        /**
         * Reading it before onCreate has run throws, because it is lateinit.
         */
        lateinit var instance: BaseApp

        @JvmStatic
        fun getS(resId: Int): String = instance.getString(resId)
    }
}
