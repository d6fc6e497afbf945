/*
 * Robolectric and Compose tests for JPSearchActivity, launched with a searchType extra and driven
 * through the shared SearchEditor field and the 搜索 button. Results are read from the activity's
 * SearchVM. The server answers asynchronously, so the tests await the VM's games and zdy lists
 * until they reach the expected size. Taps on results are checked through the Intents they start
 * and the MMKV keys they write, and history is checked across two launches.
 */
package com.sy277.v27

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.TestEnv
import com.sy277.v27.search.SearchEditor
import com.sy277.v27.search.SearchVM
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class SearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The default searchType of 0 shows the four tabs; the last test shows that type 2 shows none.
     */
    private fun open(searchType: Int = 0, test: (JPSearchActivity) -> Unit) {
        TestEnv.start()
        val intent = Intent(ApplicationProvider.getApplicationContext(), JPSearchActivity::class.java).putExtra("searchType", searchType)
        ActivityScenario.launch<JPSearchActivity>(intent).use { it.onActivity(test) }
    }

    private fun text(t: String) = rule.onNodeWithText(t)

    /**
     * ViewModelProvider on the activity returns the same SearchVM instance the activity uses, so
     * its state can be read here.
     */
    private fun vm(activity: JPSearchActivity) = androidx.lifecycle.ViewModelProvider(activity)[SearchVM::class.java]

    /**
     * count is the sum of games and zdy results. For example, "龙" gives 4 in all from the server's
     * data.
     */
    private fun search(activity: JPSearchActivity, kw: String, count: Int) {
        SearchEditor.edit!!.setText(kw)
        text("搜索").performClick()
        TestEnv.await { vm(activity).games.size + vm(activity).zdy.size == count }
    }

    @Test
    fun searchShowsMatchingGamesWithBadges() = open { activity ->
        listOf("搜游戏", "搜礼包", "搜活动", "搜新服").forEach { text(it).assertExists() }
        // 搜游戏 is selected before any search.
        text("搜游戏").assertIsSelected()
        search(activity, "龙", 4)
        listOf("龙城霸业", "三国龙将", "龙之谷H5", "龙城霸业礼包中心", "代金券", "8.5折", "预约", "开始玩").forEach { text(it).assertExists() }
        rule.onNodeWithText("Dragon", substring = true).assertDoesNotExist()
        // splitChild cuts the text around each match of the last searched keyword and pairs each
        // piece with whether it matched.
        assertEquals(listOf("龙" to true, "城霸业" to false), "龙城霸业".splitChild(SearchVM.kw))
    }

    @Test
    fun splitChildMarksEveryMatchIgnoringCase() {
        // Matching ignores case, but each piece keeps the text's own case. An empty keyword yields
        // the whole text, unmarked.
        assertEquals(listOf("Dragon" to true, " and " to false, "dragon" to true), "Dragon and dragon".splitChild("dRaGoN"))
        assertEquals(listOf("abc" to false), "abc".splitChild(""))
    }

    @Test
    fun tabsSearchTheirTypeAndEmptyFieldSendsNothing() = open { activity ->
        search(activity, "", 0)
        assertTrue(vm(activity).show.value)
        search(activity, "龙", 4)
        text("搜礼包").performClick()
        // Each tab reruns the keyword with its own type. 搜礼包 returns only games with gifts (101
        // and 104), and 搜新服 returns only games with new servers (103).
        TestEnv.await { vm(activity).games.map { it.gameid } == listOf(101, 104) }
        text("搜礼包").assertIsSelected()
        text("搜新服").performClick()
        TestEnv.await { vm(activity).games.map { it.gameid } == listOf(103) }
    }

    @Test
    fun otherSearchTypeHasNoTabsAndBackCloses() = open(searchType = 2) { activity ->
        text("搜礼包").assertDoesNotExist()
        assertEquals(2, vm(activity).type.intValue)
        // hasText with an empty substring matches every node that has any text, so this filter
        // keeps only clickable nodes without text; the first of them closes the activity.
        rule.onAllNodes(hasClickAction() and !hasText("", substring = true))[0].performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tapsReserveJumpAndKeepHistoryNewestFirst() {
        open { activity ->
            search(activity, "龙", 4)
            text("三国龙将").performClick()
            // Tapping the reservable game stores its id "103" and status 0 in MMKV. It then opens
            // the game's detail page with gameid 103 in the args bundle.
            assertEquals("103", MMKV.defaultMMKV().decodeString("GAME_DETAIL_BOOK"))
            assertEquals(0, MMKV.defaultMMKV().decodeInt("GAME_DETAIL_BOOK_STATUS", -1))
            assertEquals(103, shadowOf(activity).nextStartedActivity.getBundleExtra("args")!!.getInt("gameid"))
            text("龙城霸业礼包中心").performClick()
            // A zdy entry opens its own URL.
            assertEquals("https://example.invalid/gift/101", shadowOf(activity).nextStartedActivity.dataString)
            // The second clickable node without text clears the field, which brings the history
            // back.
            rule.onAllNodes(hasClickAction() and !hasText("", substring = true))[1].performClick()
            assertEquals("", SearchEditor.edit!!.text.toString())
            assertTrue(vm(activity).show.value)
            // History holds what was tapped, newest first.
            assertEquals(listOf("龙城霸业礼包中心", "三国龙将"), vm(activity).history.toList())
        }
        // The second launch finds the 三国龙将 history row saved by the first, and tapping it searches
        // that name.
        open { activity ->
            text("三国龙将").performClick()
            TestEnv.await { vm(activity).games.size == 1 }
            text("预约").assertExists()
        }
    }

    @Test
    fun failedSearchIsShown() = open { activity ->
        TestEnv.server.stop()
        SearchEditor.edit!!.setText("龙")
        text("搜索").performClick()
        TestEnv.await { ShadowToast.getTextOfLatestToast()?.startsWith("网络错误") == true }
    }
}
