/*
 * Inflates the portrait picker layout and finds its album, camera and cancel texts.
 */
package com.sy277.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.sy277.app.R

/** The binding that view binding generates for layout_dialog_user_portrait_pick. */
class LayoutDialogUserPortraitPickBinding(val root: View, val tvAlbum: TextView, val tvCamera: TextView, val tvCancel: TextView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutDialogUserPortraitPickBinding {
            // The view is inflated without a parent, so the root keeps no layout params from the
            // XML.
            val root = inflater.inflate(R.layout.layout_dialog_user_portrait_pick, null, false)
            // Each !! throws when its id is missing from the layout.
            return LayoutDialogUserPortraitPickBinding(
                root, root.findViewById(R.id.tv_album)!!, root.findViewById(R.id.tv_camera)!!, root.findViewById(R.id.tv_cancel)!!
            )
        }
    }
}
