/*
 * Robolectric and Compose tests for the privacy and device-permission page that JPAccountActivity
 * opens from its 隐私保护与设备权限 row. openPrivacy signs in, launches the activity and taps that row, so
 * each test starts on the privacy page. tap then presses a row and returns the Intent it started.
 * The browser and the account-deletion holder are built by hand from those Intents, and their
 * effects are checked on the signed-in user, the server's records and the page returned to.
 */
package com.sy277.v27

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.TestEnv
import com.sy277.app.AppBuildConfig
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.model.UserInfoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class PrivacyTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The privacy page is opened inside onActivity, so test runs with that page already showing.
     */
    private fun openPrivacy(user: String? = "player01", test: (JPAccountActivity) -> Unit) {
        TestEnv.start(user)
        ActivityScenario.launch(JPAccountActivity::class.java).use { scenario ->
            scenario.onActivity {
                text("隐私保护与设备权限").performClick()
                test(it)
            }
        }
    }

    private fun text(t: String) = rule.onNodeWithText(t)

    private fun tap(activity: JPAccountActivity, row: String): Intent {
        text(row).performClick()
        // nextStartedActivity removes the start it returns, so consecutive taps each get their own
        // Intent.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun privacyPageOpensAgreementAndReturns() {
        openPrivacy { activity ->
            text("用户协议").assertExists()
            val intent = tap(activity, "用户协议")
            // BrowserActivity is built from the row's Intent. Its title arrives asynchronously, so
            // it is awaited before the WebView's loaded HTML is checked for the agreement text.
            val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
            TestEnv.await { browser.titleView.text == "用户协议" }
            assertTrue(shadowOf(browser.webView).lastLoadDataWithBaseURL.data.contains("使用本应用即表示你同意本协议"))
            // The first clickable node is the page's back control, which returns to the main page.
            rule.onAllNodes(hasClickAction()).onFirst().performClick()
            text("账号与安全").assertExists()
            text("隐私保护与设备权限").performClick()
        }
        // A fresh launch opens on the main page again, not on the privacy page left open before.
        ActivityScenario.launch(JPAccountActivity::class.java).use { text("账号与安全").assertExists() }
    }

    @Test
    fun rowsOpenTheirAgreementTypesSettingsAndPermissions() = openPrivacy { activity ->
        assertEquals(listOf(2, 1, 4), listOf("用户协议", "隐私协议", "第三方SDK公示").map { tap(activity, it).getIntExtra("type", 0) })
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.sy277.app"))
        // Robolectric's package manager resolves no Intent on its own, so the app-details settings
        // Intent for this package is registered before the 权限管理 row is tapped.
        shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "AppDetails" }
        })
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, tap(activity, "权限管理").action)
        // Permission rows start the utilcode permission activity; startsWith also accepts class
        // names that extend that name.
        assertTrue(tap(activity, "相机权限").component!!.className.startsWith("com.blankj.utilcode.util.UtilsTransActivity"))
        assertTrue(tap(activity, "存储权限").component!!.className.startsWith("com.blankj.utilcode.util.UtilsTransActivity"))
    }

    private fun destroyPage(activity: JPAccountActivity): FragmentHolderActivity {
        // Builds the holder from the 账号注销 Intent. The next line presses the second child of the
        // fragment's root LinearLayout, which is the button that sends the deletion request.
        val holder = Robolectric.buildActivity(FragmentHolderActivity::class.java, tap(activity, "账号注销")).setup().get()
        ((holder.supportFragmentManager.fragments[0].requireView() as LinearLayout).getChildAt(1) as Button).performClick()
        return holder
    }

    @Test
    fun accountDeletionSignsOutOrShowsRefusal() = openPrivacy { activity ->
        UserInfoModel.getInstance().userInfo!!.token = "wrong"
        val refused = destroyPage(activity)
        TestEnv.awaitToast("登录已失效，请重新登录")
        assertNotNull(UserInfoModel.getInstance().userInfo)
        assertFalse(refused.isFinishing)
        // This is the token the server holds for player01, so the next request is accepted and
        // removes that user from the server's list.
        UserInfoModel.getInstance().userInfo!!.token = "token-player01"
        val holder = destroyPage(activity)
        // The holder finishes once the server has answered; after that the local user must be
        // cleared.
        TestEnv.await { holder.isFinishing }
        assertNull(UserInfoModel.getInstance().userInfo)
        assertNull(TestEnv.server.user("player01"))
    }

    @Test
    fun accountDeletionOnlyForSignedInCnUser() {
        openPrivacy(user = null) { text("账号注销").assertDoesNotExist() }
        openPrivacy {
            // IS_CN is changed after the launch, so initUser is called again to rebuild the rows
            // from the new value.
            AppBuildConfig.IS_CN = false
            it.vm.initUser()
            text("账号注销").assertDoesNotExist()
        }
    }
}
