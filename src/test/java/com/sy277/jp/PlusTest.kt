/*
 * Compose UI tests of the Plus membership page against StoreServer and BillingStandIn. open starts
 * fresh state for the user, then sets NOT_ZDY_APP, which TestEnv.start has just set to true, and
 * launches the page, closing the scenario when the body returns.
 */
package com.sy277.jp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.sy277.TestEnv
import com.sy277.app.AppBuildConfig
import com.sy277.app.model.UserInfoModel
import com.sy277.jp.page.plus.PlusJPActivity
import com.sy277.stub.billing.BillingStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlusTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun open(user: String = "player01", notZdy: Boolean = true, test: () -> Unit) {
        TestEnv.start(user)
        AppBuildConfig.NOT_ZDY_APP = notZdy
        ActivityScenario.launch(PlusJPActivity::class.java).use { test() }
    }

    private fun text(t: String, substring: Boolean = false) = rule.onNodeWithText(t, substring)

    @Test
    fun plusPageOrdersAndBillingAnswersUnpaid() = open {
        listOf("7天", "30天", "90天", "360天", "首开7折", "¥50", "·赠送 50 福利币").forEach { text(it).assertExists() }
        // 30天 is the plan selected on opening; its ¥35开通 appears twice, and the order from the
        // first one ends unpaid while billing answers not paid.
        text("30天").assertIsSelected()
        rule.onAllNodesWithText("¥35开通").assertCountEquals(2)
        rule.onAllNodesWithText("¥35开通")[0].performClick()
        TestEnv.awaitToast("支付未完成，未开通Plus会员")
    }

    @Test
    fun eachPlanShowsItsFigures() = open {
        mapOf("7天" to listOf("¥15开通", "·赠送 15 福利币", "3 张"), "90天" to listOf("¥150开通", "·赠送 165 福利币", "45 张"),
            "360天" to listOf("¥600开通", "·赠送 678 福利币", "180 张")).forEach { (tile, figures) ->
            text(tile).performClick()
            text(tile).assertIsSelected()
            // Prices show twice and other figures once; substring matching finds 3 张 inside a
            // longer text.
            figures.forEach { rule.onAllNodes(hasText(it, substring = true)).assertCountEquals(if (it.startsWith("¥")) 2 else 1) }
        }
    }

    @Test
    fun customBuildAndPlusUserShowFewerTilesAndFullPrice() = open(user = "player02", notZdy = false) {
        // player02 on a build with NOT_ZDY_APP false must get the full price; index 0 allows texts
        // that occur more than once.
        text("90天").assertDoesNotExist()
        text("360天").assertDoesNotExist()
        listOf("活动价", "¥50开通").forEach { rule.onAllNodesWithText(it)[0].assertExists() }
    }

    @Test
    fun paidAnswerRefusedOrderAndGuide() = open {
        // Paid is switched on for one order only, so the second order reaches the server and meets
        // the wrong token.
        BillingStandIn.setPaidForTest(true)
        rule.onAllNodesWithText("¥35开通")[1].performClick()
        TestEnv.awaitToast("支付成功，Plus会员已开通")
        BillingStandIn.setPaidForTest(false)
        UserInfoModel.getInstance().userInfo!!.token = "wrong"
        rule.onAllNodesWithText("¥35开通")[1].performClick()
        TestEnv.awaitToast("登录已失效，请重新登录")
        // After the refusal, the first matching clickable node must open a dialog and the second
        // must close it.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        rule.onNode(isDialog()).assertExists()
        rule.onAllNodes(hasClickAction() and !hasText("", substring = true))[1].performClick()
        rule.onNode(isDialog()).assertDoesNotExist()
    }
}
