/*
 * Builds its views in code, requests the game named by the gameid argument and returns the layout
 * at once; the answer, run on the main thread, fills the views in later. The reserve line is set
 * only when MMKV's GAME_DETAIL_BOOK key holds this game's id; otherwise it stays empty.
 */
package com.sy277.app1.core.view.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.net.Api
import com.sy277.v27.DiscountView
import com.tencent.mmkv.MMKV

/** The game's detail page: icon, names, summary, discount and, for a game reserved from search, its reserve state. */
class NewGameDetailInfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val gameid = requireArguments().getInt(GAME_ID)
        val icon = ImageView(context)
        val name = TextView(context).apply { textSize = 18f }
        val nameB = TextView(context)
        val summary = TextView(context)
        val discount = DiscountView(context)
        val reserve = TextView(context)
        // Every onCreateView sends a new request.
        Api.request<GameInfoVo>("game", "id" to gameid) { game ->
            Glide.with(icon).load(game.gameicon).into(icon)
            name.text = game.gamename_a
            nameB.text = game.gamename_b
            summary.text = game.game_summary
            // Example: discount1 "7" passes showDiscount 1 and discount 7.0.
            discount.setData(
                game.game_type, game.flash_type, game.showDiscount(), game.is_flash,
                game.flash_discount, game.discount, game.hide_discount_label
            )
            val mmkv = MMKV.defaultMMKV()
            if (mmkv.decodeString("GAME_DETAIL_BOOK") == gameid.toString()) {
                // A missing status decodes as 0 and shows 未预约.
                reserve.text = if (mmkv.decodeInt("GAME_DETAIL_BOOK_STATUS") == 1) "已预约" else "未预约"
            }
        }
        val density = resources.displayMetrics.density
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Sizes are dp times density; at density 3.0 the 15 dp padding is 45 px and the 70 dp
            // icon is 210 px.
            setPadding((15 * density).toInt(), (15 * density).toInt(), (15 * density).toInt(), 0)
            // 0xFFFFFFFF is a Long; toInt keeps its low 32 bits, which is the ARGB int for opaque
            // white.
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(icon, (70 * density).toInt(), (70 * density).toInt())
            addView(name)
            addView(nameB)
            addView(summary)
            addView(discount, (70 * density).toInt(), (60 * density).toInt())
            addView(reserve)
        }
    }

    companion object {
        private const val GAME_ID = "gameid"

        @JvmStatic
        fun newInstance(gameid: Int, gameType: Int) =
            NewGameDetailInfoFragment().apply { arguments = bundleOf(GAME_ID to gameid, "game_type" to gameType) }
    }
}
