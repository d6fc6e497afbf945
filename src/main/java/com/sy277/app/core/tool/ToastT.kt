/*
 * Shows every level as the same short toast on the application context.
 */
package com.sy277.app.core.tool

import android.widget.Toast
import com.sy277.app.BaseApp

object ToastT {
    @JvmStatic
    fun success(msg: CharSequence?) = show(msg)

    @JvmStatic
    fun warning(msg: CharSequence?) = show(msg)

    @JvmStatic
    fun error(msg: CharSequence?) = show(msg)

    /**
     * Needs BaseApp.instance to be set and a thread with a Looper, which is why Api posts its
     * callbacks to the main thread.
     */
    private fun show(msg: CharSequence?) = Toast.makeText(BaseApp.instance, msg, Toast.LENGTH_SHORT).show()
}
