/*
 * Robolectric and Compose tests for JPAccountActivity's account and settings page. Each test
 * starts TestEnv with a signed-in user or none, launches the activity and drives its rows by their
 * visible text. Dialogs the rows open are answered through TestEnv. Results are checked in three
 * places: the page's text, the activity's view model and the server's stored user record.
 */
package com.sy277.v27

import android.app.Application
import android.app.NotificationManager
import android.content.DialogInterface
import android.widget.EditText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.TestEnv
import com.sy277.app.R
import com.sy277.app.glide.GlideModuleConfig
import com.sy277.app.model.UserInfoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class JPAccountActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * user names the account TestEnv.start signs in; null starts signed out.
     */
    private fun open(user: String? = "player01", test: (JPAccountActivity) -> Unit) {
        TestEnv.start(user)
        ActivityScenario.launch(JPAccountActivity::class.java).use { scenario ->
            scenario.onActivity { test(it) }
        }
    }

    private fun text(t: String) = rule.onNodeWithText(t)

    /**
     * In the nickname dialog the negative button is the one that submits, unlike the logout and
     * cache dialogs below, where it cancels.
     */
    private fun changeNickname(activity: JPAccountActivity, name: String) {
        text("用户昵称").performClick()
        TestEnv.dialog().findViewById<EditText>(R.id.et_nick_name)!!.setText(name)
        TestEnv.tapDialog(DialogInterface.BUTTON_NEGATIVE)
    }

    @Test
    fun signedInPageShowsUserAndChangesNickname() = open { activity ->
        listOf("小龙", "138****0001", "已实名", "App版本", "退出登录").forEach { text(it).assertExists() }
        // A count of 2 pins each of these texts to exactly two places on the page, so a missing or
        // doubled row fails.
        rule.onAllNodesWithText("已开启").assertCountEquals(2)
        rule.onAllNodesWithText("0 B").assertCountEquals(2)
        rule.onAllNodesWithText("1.0.0").assertCountEquals(2)
        changeNickname(activity, "新昵称")
        // The change goes through the server first, so the view model is awaited before the page
        // and the server record are checked.
        TestEnv.await { activity.vm.nick.value == "新昵称" }
        text("新昵称").assertExists()
        assertEquals("新昵称", TestEnv.server.user("player01")!!["nickname"].asString)
    }

    @Test
    fun blankNicknameWarnsAndRefusalKeepsName() = open { activity ->
        changeNickname(activity, "   ")
        // A blank name is refused on the device with its own message, which differs from the
        // server's refusal text for empty names.
        assertEquals("请输入新的昵称", ShadowToast.getTextOfLatestToast())
        // With a wrong token the server refuses and its message is toasted; both the page and the
        // server keep the old name.
        UserInfoModel.getInstance().userInfo!!.token = "wrong"
        changeNickname(activity, "新昵称")
        TestEnv.awaitToast("登录已失效，请重新登录")
        text("小龙").assertExists()
        assertEquals("小龙", TestEnv.server.user("player01")!!["nickname"].asString)
    }

    @Test
    fun logoutAsksThenSignsOutAndCloses() = open { activity ->
        text("退出登录").performClick()
        // The negative button cancels the logout, so the user stays signed in; tapDialog() with no
        // argument confirms it.
        TestEnv.tapDialog(DialogInterface.BUTTON_NEGATIVE)
        assertNotNull(UserInfoModel.getInstance().userInfo)
        text("退出登录").performClick()
        TestEnv.tapDialog()
        assertNull(UserInfoModel.getInstance().userInfo)
        // isLogOut is a static flag on the class, so it stays set after the activity is gone.
        assertTrue(JPAccountActivity.isLogOut)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notSignedInHidesUserRowsAndNotificationsFollowTheSystem() {
        // Notifications are turned off before the launch so the page reads that state when it is
        // built.
        shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        open(user = null) {
            listOf("用户昵称", "手机/邮箱", "实名认证", "退出登录").forEach { text(it).assertDoesNotExist() }
            rule.onAllNodesWithText("已关闭").assertCountEquals(2)
        }
    }

    @Test
    fun clearCacheDeletesGlideFolder() {
        val dir = File(GlideModuleConfig.getGlideDiskCachePath(ApplicationProvider.getApplicationContext()))
        dir.mkdirs()
        // 5000 bytes must show as "5.00 kB", so the size is counted in units of 1000 with two
        // decimals.
        File(dir, "cached").writeBytes(ByteArray(5000))
        open { activity ->
            assertEquals("5.00 kB", activity.vm.cacheSize.value)
            rule.onAllNodesWithText("清理缓存")[0].performClick()
            TestEnv.tapDialog(DialogInterface.BUTTON_NEGATIVE)
            // Cancelling leaves the cache folder in place. Confirming deletes the folder itself,
            // not only its contents, and both size labels drop to 0 B.
            assertTrue(dir.exists())
            rule.onAllNodesWithText("清理缓存")[0].performClick()
            TestEnv.tapDialog()
            assertFalse(dir.exists())
            assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast())
            rule.onAllNodesWithText("0 B").assertCountEquals(2)
        }
    }

    @Test
    fun otherSettingsRows() = open { activity ->
        text("切换线路").performClick()
        // Each of these rows answers asynchronously, so the toast is awaited rather than read at
        // once.
        TestEnv.awaitToast("当前已是最优线路")
        text("检查更新").performClick()
        TestEnv.awaitToast("发现新版本 1.0.1")
        text("个性化推送").performClick()
        rule.onAllNodesWithText("已关闭").assertCountEquals(2)
        // The text appears twice, and the second node is the one that opens the privacy page,
        // which then shows 用户协议.
        rule.onAllNodesWithText("隐私与权限")[1].performClick()
        text("用户协议").assertExists()
    }

    @Test
    fun pushChoiceIsKeptForNextOpening() {
        open { text("个性化推送").performClick() }
        // The first activity is gone, so the second launch must read the push choice from storage;
        // the choice stays off.
        open { activity -> assertFalse(activity.vm.notification.value) }
    }
}
