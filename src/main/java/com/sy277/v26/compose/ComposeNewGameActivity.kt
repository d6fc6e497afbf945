/*
 * Sends one "week_new" request on creation and puts the answer in AppModel.YZRMXY, while Content
 * draws WeekNewScreen. The companion keeps the live instance so goGameDetail, called without a
 * context, can start a game's detail page inside FragmentHolderActivity, and does nothing when no
 * instance is alive.
 */
package com.sy277.v26.compose

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.sy277.app.core.data.model.mainpage.boutique.BoutiqueGameListVo
import com.sy277.app.core.net.Api
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.AppModel
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.v27.BaseJPActivity

/** The weekly new games, loaded from the server into AppModel.YZRMXY. */
class ComposeNewGameActivity : BaseJPActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        Api.request<BoutiqueGameListVo>("week_new") { AppModel.YZRMXY.value = it }
    }

    override fun onDestroy() {
        // Clears only its own reference, so a newer instance that replaced it stays reachable.
        if (activity === this) activity = null
        super.onDestroy()
    }

    @Composable
    override fun Content() = WeekNewScreen()

    companion object {
        var activity: ComposeNewGameActivity? = null

        fun goGameDetail(gameid: Int, gameType: Int) {
            activity?.let { FragmentHolderActivity.startFragmentInActivity(it, NewGameDetailInfoFragment.newInstance(gameid, gameType)) }
        }
    }
}
