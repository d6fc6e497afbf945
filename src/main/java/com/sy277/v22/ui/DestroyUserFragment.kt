/*
 * Lays out the deletion page in code as a vertical LinearLayout, without XML, holding a warning
 * text and a confirm button whose tap calls destroyUser.
 */
package com.sy277.v22.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sy277.app.core.net.Api
import com.sy277.app.model.UserInfoModel

/** Account deletion: on confirmation the server deletes the account, then the user is signed out and the page closes. */
class DestroyUserFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 40, 40, 40)
            addView(TextView(context).apply { text = "注销后，账号的全部数据将被删除且无法恢复。" })
            addView(Button(context).apply {
                text = "确认注销"
                setOnClickListener { destroyUser() }
            })
        }
    }

    private fun destroyUser() {
        // With no signed-in user there is no token, so the tap does nothing and no request is
        // sent.
        val token = UserInfoModel.getInstance().userInfo?.token ?: return
        Api.request<Any>("destroy", "token" to token) {
            // Runs only in the success callback; activity may be null if the fragment has left its
            // activity before the answer arrives.
            UserInfoModel.getInstance().logout()
            activity?.finish()
        }
    }
}
