/*
 * Builds the "隐私与权限" section for one lazy-list item: a title, then a white RCS10 card with two
 * rows separated by a divider. The first row writes the shared companion state
 * JPAccountActivity.isFirst. The second row shows the caller's notification flag and asks the vm
 * to toggle it.
 */
package com.sy277.v27

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sy277.jp.RCS10
import com.sy277.jp.white

internal class AccountSafePrivacyItem(
    private val activity: JPAccountActivity,
    private val notification: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            activity.SectionTitle("隐私与权限")
            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .wrapContentHeight()
                    .background(white, RCS10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The trailing text is empty, and the click sets the companion-level isFirst
                // rather than any state held by this class.
                activity.CommonItem("隐私与权限", "") { JPAccountActivity.isFirst.value = false }
                activity.ItemDivider()
                // The label comes from notification: true shows "已开启" and false shows "已关闭". It
                // flips only when something writes that state after toggleNotification.
                activity.CommonItem(
                    "个性化推送",
                    if (notification.value) "已开启" else "已关闭"
                ) { activity.vm.toggleNotification() }
            }
        }
    }
}
