/*
 * Shows the Plus page as a LazyColumn that holds the plan picker.
 */
package com.sy277.jp.page.plus

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import com.sy277.app.model.UserInfoModel
import com.sy277.v27.BaseJPActivity

/** The Plus membership page: the plan picker, starting on the 30-day plan. */
class PlusJPActivity : BaseJPActivity() {
    @Composable
    override fun Content() {
        // remember keeps the choice across recompositions, but not across activity recreation.
        val select = remember { mutableIntStateOf(30) }
        // userInfo is not Compose state, so a change to it alone does not cause a recompose.
        val neverPlus = UserInfoModel.getInstance().userInfo?.never_plus == 1
        LazyColumn {
            item { PlusChoose(select, neverPlus) }
        }
    }
}
