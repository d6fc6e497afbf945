/*
 * Inflates the nickname dialog layout and finds its edit text.
 */
package com.sy277.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.sy277.app.R

/** The binding that view binding generates for layout_dialog_nickname_edit. */
class LayoutDialogNicknameEditBinding(val root: View, val etNickName: EditText) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutDialogNicknameEditBinding {
            // The view is inflated without a parent, so the root gets no layout params from the
            // XML and the caller decides its size.
            val root = inflater.inflate(R.layout.layout_dialog_nickname_edit, null, false)
            // This throws when the layout has no et_nick_name.
            return LayoutDialogNicknameEditBinding(root, root.findViewById(R.id.et_nick_name)!!)
        }
    }
}
