/*
 * Holds app-wide Compose state along with values taken from the build settings and from system
 * resources.
 */
package com.sy277.app1

import androidx.compose.runtime.mutableStateOf
import com.sy277.app.AppBuildConfig
import com.sy277.app.BaseApp
import com.sy277.app.core.data.model.mainpage.boutique.BoutiqueGameListVo

object AppModel {
    /** The weekly new games, as ComposeNewGameActivity loaded them. */
    val YZRMXY = mutableStateOf<BoutiqueGameListVo?>(null)

    fun isCN() = AppBuildConfig.IS_CN

    /** The status bar height in dp. */
    val dp: Int by lazy {
        val res = BaseApp.instance.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Computed once, on first read; getIdentifier gives 0 when the resource is missing.
        // Example: 63 px at density 2.625 gives 24, and 25 px at 1.5 truncates to 16.
        if (id == 0) 0 else (res.getDimensionPixelSize(id) / res.displayMetrics.density).toInt()
    }
}
