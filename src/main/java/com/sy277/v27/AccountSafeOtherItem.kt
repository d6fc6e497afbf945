/*
 * Builds the "其他设置" settings section for one lazy-list item: a section title, then a padded white
 * card shaped by RCS10 with three rows separated by dividers. Each row's click is passed to the
 * activity or its vm, and none is handled here. The cache and version labels are read from
 * caller-owned MutableState, so a change to either state recomposes the card.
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

internal class AccountSafeOtherItem(
    private val activity: JPAccountActivity,
    private val cacheSize: MutableState<String>,
    private val version: MutableState<String>,
) {
    /**
     * Must be called from inside a LazyItemScope item block, because the content is laid out
     * within that scope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            activity.SectionTitle("其他设置")
            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .wrapContentHeight()
                    .background(white, RCS10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The trailing label here is fixed, and the click only passes a fixed message to
                // vm.delayToast.
                activity.CommonItem("切换线路", "极速") {
                    activity.vm.delayToast(activity, "当前已是最优线路")
                }
                activity.ItemDivider()
                // The size shown is whatever cacheSize holds now, so it changes only when
                // something writes that state.
                activity.CommonItem("清理缓存", cacheSize.value) {
                    activity.clearCache(activity.vm)
                }
                activity.ItemDivider()
                activity.CommonItem(
                    "检查更新",
                    version.value
                ) { activity.vm.getAppVersion(activity) }
            }
        }
    }
}
