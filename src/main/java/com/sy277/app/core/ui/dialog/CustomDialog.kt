/*
 * Builds a dialog around the view, then sizes and places its window; when there is no window, the
 * size and gravity are not applied.
 */
package com.sy277.app.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View

/** A dialog showing the given view at the given size and gravity. */
class CustomDialog(context: Context, view: View, width: Int, height: Int, gravity: Int) : Dialog(context) {
    init {
        setContentView(view)
        window?.setLayout(width, height)
        window?.setGravity(gravity)
    }
}
