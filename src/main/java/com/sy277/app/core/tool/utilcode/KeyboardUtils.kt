/*
 * Focuses the view, then asks blankj's KeyboardUtils to show the soft keyboard for it.
 */
package com.sy277.app.core.tool.utilcode

import android.content.Context
import android.view.View

object KeyboardUtils {
    @JvmStatic
    fun showSoftInput(context: Context, view: View) {
        view.requestFocus()
        com.blankj.utilcode.util.KeyboardUtils.showSoftInput(view)
    }
}
