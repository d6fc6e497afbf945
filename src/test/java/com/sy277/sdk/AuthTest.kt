/*
 * Tests the page a game opens to ask for the signed-in user's authorisation, judging each case by
 * the status and message handed back in the result Intent. answer gives every case fresh state and
 * the same game name, and checks shown and absent texts before its tap.
 */
package com.sy277.sdk

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.sy277.TestEnv
import com.sy277.sdk.auth.YqLoginStatus
import com.sy277.sdk.auth.YqSDKAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Opens the page as a game would, taps the button, and returns the answer to the game. */
    private fun answer(user: String?, gameid: Int, button: String, shown: List<String> = listOf(), absent: List<String> = listOf()): Pair<Int, String> {
        TestEnv.start(user)
        val intent = Intent(ApplicationProvider.getApplicationContext(), YqSDKAuthActivity::class.java)
            .putExtra("gameid", gameid).putExtra("game_name", "龙城霸业")
        val controller = Robolectric.buildActivity(YqSDKAuthActivity::class.java, intent).setup()
        val activity = controller.get()
        shown.forEach { rule.onNodeWithText(it).assertExists() }
        absent.forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        rule.onNodeWithText(button).performClick()
        // The page answers asynchronously, so the looper is pumped until the page is finishing
        // before the result is read.
        TestEnv.await { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        // Every outcome, refusals included, returns RESULT_OK; what happened is only in the status
        // and message extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Destroying the page keeps one case from leaking into the next within a test.
        controller.destroy()
        return result.getIntExtra("status", 0) to result.getStringExtra("message")!!
    }

    @Test
    fun signedInUserIsAuthorisedForTheGame() {
        val shown = listOf("龙城霸业", "正在请求", "获取你的账户信息授权", "小龙", "player01", "取消授权并返回游戏")
        assertEquals(YqLoginStatus.STATUS_AUTH_SUCCESS to "授权成功", answer("player01", 101, "立即授权", shown))
    }

    @Test
    fun refusalCancelAndSignedOutAnswers() {
        // Game 999 is refused as missing, cancelling leaves authorisation unchanged, and a
        // signed-out user sees no account details and a different return button.
        assertEquals(YqLoginStatus.STATUS_AUTH_FAILED to "游戏不存在", answer("player01", 999, "立即授权"))
        assertEquals(YqLoginStatus.STATUS_AUTHED to "授权未改变", answer("player01", 101, "取消授权并返回游戏"))
        val signedOut = answer(null, 101, "未登录，返回游戏", listOf("立即授权"), listOf("账户信息 : ", "小龙"))
        assertEquals(YqLoginStatus.STATUS_NOT_AUTHED to "未登录，未授权", signedOut)
    }
}
