/*
 * Robolectric tests of the weekly new-game list and the game detail page, fed by StoreServer data.
 * openList clears AppModel.YZRMXY before launching so an earlier list cannot satisfy the wait, and
 * detail drives a detail page through FragmentHolderActivity and reads the TextViews under its
 * root.
 */
package com.sy277.v26

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.TestEnv
import com.sy277.app.AppBuildConfig
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.AppModel
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.v26.compose.ComposeNewGameActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class WeekNewTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun text(t: String) = rule.onNodeWithText(t)

    private fun openList(test: (ComposeNewGameActivity) -> Unit) {
        TestEnv.start()
        AppModel.YZRMXY.value = null
        ActivityScenario.launch(ComposeNewGameActivity::class.java).use { it.onActivity(test) }
    }

    @Test
    fun weekListShowsRanksBadgesAndOpensDetail() = openList { activity ->
        TestEnv.await { AppModel.YZRMXY.value?.list?.size == 5 }
        // After five games arrive, ranks 4 and 5, badges, discount, tags and one summary must
        // show, while 1, 热门 and another summary must not.
        listOf("4", "5", "代金券", "8.5折", "即点即玩 H5游戏", "传奇", "攻城", "挂机", "群雄逐鹿，谁主沉浮").forEach { text(it).assertExists() }
        listOf("1", "热门", "经典传奇，热血攻沙").forEach { text(it).assertDoesNotExist() }
        text("三国龙将").performClick()
        // Tapping 三国龙将 must start the detail page with gameid 103 in its args bundle.
        assertEquals(103, shadowOf(activity).nextStartedActivity.getBundleExtra("args")!!.getInt("gameid"))
    }

    @Test
    fun refusedListIsShown() {
        // Stopping the fresh server before launch makes the request fail, which must show a toast
        // starting with 网络错误.
        TestEnv.start().stop()
        ActivityScenario.launch(ComposeNewGameActivity::class.java).use {
            TestEnv.await { ShadowToast.getTextOfLatestToast()?.startsWith("网络错误") == true }
        }
    }

    /** Opens the detail page of the game, checks what it shows, and closes it. */
    private fun detail(gameid: Int, check: (List<String>) -> Unit) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), FragmentHolderActivity::class.java)
            .putExtra("fragment", NewGameDetailInfoFragment::class.java.name)
            .putExtra("args", NewGameDetailInfoFragment.newInstance(gameid, 1).arguments)
        val controller = Robolectric.buildActivity(FragmentHolderActivity::class.java, intent).setup()
        val page = controller.get()
        // Child 0 of the fragment's root is left out; child 1 getting text marks the answer as
        // arrived.
        val root = page.supportFragmentManager.fragments[0].requireView() as LinearLayout
        TestEnv.await { (root.getChildAt(1) as TextView).text.isNotEmpty() }
        // Lets Compose content on the page settle before check runs its Compose text lookups.
        rule.waitForIdle()
        check((1 until root.childCount).mapNotNull { (root.getChildAt(it) as? TextView)?.text?.toString() })
        controller.destroy()
    }

    @Test
    fun detailPageShowsGameAndReserveState() {
        TestEnv.start()
        // Stored booking state for game 103 with status 0 must show as 未预约; game 101 ends instead
        // with an empty text and shows 8.5折.
        MMKV.defaultMMKV().encode("GAME_DETAIL_BOOK", "103")
        MMKV.defaultMMKV().encode("GAME_DETAIL_BOOK_STATUS", 0)
        detail(103) { assertEquals(listOf("三国龙将", "折扣版", "群雄逐鹿，谁主沉浮", "未预约"), it) }
        detail(101) {
            assertEquals("", it.last())
            text("8.5折").assertExists()
        }
    }

    @Test
    fun discountForms() {
        TestEnv.start()
        // Set after TestEnv.start, which sets IS_CN true, so the pages use the other discount
        // forms.
        AppBuildConfig.IS_CN = false
        // Each game id maps to texts it must show: 101 reads 15% off where the CN form gave 8.5折,
        // since 1 − 0.85 = 0.15; 108 must show no percent and no 折.
        val forms = mapOf(
            101 to listOf("15%", "优惠"), 102 to listOf("0.5折"), 104 to listOf("50%", "首充", "续充优惠30%"),
            105 to listOf("每日首充"), 106 to listOf("会员首充"), 107 to listOf("会员每日首充", "续充优惠45%"),
        )
        forms.forEach { (id, texts) -> detail(id) { texts.forEach { text(it).assertExists() } } }
        detail(108) {
            rule.onNodeWithText("%", substring = true).assertDoesNotExist()
            rule.onNodeWithText("折", substring = true).assertDoesNotExist()
        }
    }
}
