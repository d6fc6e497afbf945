/*
 * Compose test-rule checks of the labels DiscountView shows, with the view hosted in a
 * ComponentActivity, in and outside CN builds.
 */
package com.sy277.v27

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.sy277.app.AppBuildConfig
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscountViewTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private fun show(cn: Boolean, setData: DiscountView.() -> Unit) {
        // IS_CN is set before the view is built so its label follows that flag; it is a shared
        // global and stays as set after the test.
        AppBuildConfig.IS_CN = cn
        rule.runOnUiThread { rule.activity.setContentView(DiscountView(rule.activity).apply(setData)) }
        rule.waitForIdle()
    }

    @Test
    fun cnShowsZhe() {
        show(true) { setData(1, 0, 1, 0, 0.0, 8.5, 0) }
        rule.onNodeWithText("8.5折").assertExists()
    }

    @Test
    fun flashOutsideCnShowsPercentAndRechargeBar() {
        // Outside CN, the 8.5 rate shows as 15%, that is (10 − 8.5) × 10, and 5.0 shows as 50%.
        // The percent therefore gives the amount taken off, not the share paid.
        show(false) { setData(1, 2, 1, 1, 5.0, 8.5, 0) }
        rule.onNodeWithText("50%").assertExists()
        rule.onNodeWithText("首充").assertExists()
        rule.onNodeWithText("续充优惠15%").assertExists()
    }

    @Test
    fun hiddenLabelWithoutDiscountShowsNothing() {
        // With no discount and a last argument of 1, neither a percent label nor a 折 label may
        // appear anywhere.
        show(false) { setData(1, 0, 0, 0, 0.0, 8.5, 1) }
        rule.onNodeWithText("%", substring = true).assertDoesNotExist()
        rule.onNodeWithText("折", substring = true).assertDoesNotExist()
    }
}
