/*
 * Lays out the auth page in the ConstraintLayout scope the activity passes in: the game name and
 * request text from the top, the account panel when a user is signed in, and the authorise and
 * cancel buttons from the bottom. invoke reads the scope's helpers hash, resets the scope, creates
 * references, constrains each child and compares the hash afterwards. The file-wide suppression of
 * INVISIBLE_MEMBER and INVISIBLE_REFERENCE lets it use scope members outside their usual
 * visibility.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.sdk.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.sy277.v31.NetUserIcon
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * The activity builds this on each composition and invokes it at once, so it keeps no state of its
 * own between passes.
 */
class YqSDKAuthPageContent(private val scope: ConstraintLayoutScope,
            private val changed: Int,
            private val onHelpersChanged: () -> Unit,
            private val activity: YqSDKAuthActivity,
            private val name: MutableState<String>,
            private val info: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(composer: Composer?, changedFlags: Int) {
        // Read the helpers hash before reset, so that afterwards it can be compared with the hash
        // left by this pass.
        val helpersHashCode = scope.helpersHashCode
        // Drops what the previous pass recorded, so this pass constrains every child afresh.
        scope.reset()
        with(scope) {
            // all eight references are created, even the ones this page does not place
            val (verify_title, verify_note, verify_pro, agree_checked, verify_action, logo, btn_auth, btn_already_auth) = createRefs()
            // Example: the cancel button sits 48dp above the bottom and is 48dp tall, so its top
            // is 96dp up; the authorise button then ends 112dp up and starts 160dp up, which is
            // where the panel's bottom links.
            Box(
                modifier = Modifier
                    .width(220.dp)
                    .height(48.dp)
                    .constrainAs(btn_already_auth) {
                        // The cancel button is the bottom anchor; the authorize button and the
                        // account panel are chained upward from it.
                        bottom.linkTo(parent.bottom, margin = 48.dp)
                        centerHorizontallyTo(parent)
                    }
                    .background(color = Color(0xFFF2F2F2), shape = activity.RCS50)
                    .click {
                        // Cancelling reports the already-authorized status with an "authorization
                        // unchanged" message instead of a failure.
                        activity.authFinishCommon(
                            loginStatus = YqLoginStatus.STATUS_AUTHED,
                            "授权未改变"
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                T("取消授权并返回游戏", Modifier, color = activity.c6, size = 14)
            }
            // Placed 16dp above the cancel button, so moving the cancel button moves this one too.
            Box(
                modifier = Modifier
                    .width(220.dp)
                    .height(48.dp)
                    .constrainAs(btn_auth, constrainBlock = {
                        bottom.linkTo(btn_already_auth.top, margin = 16.dp)
                        centerHorizontallyTo(parent)
                    })
                    .background(color = Color(0xFF05C160), shape = activity.RCS50)
                    .click {
                        // initAfterAgree runs before the auth request is posted.
                        activity.initAfterAgree()
                        // postAuth's answer reaches the game only through the onResult that
                        // initAfterAgree has just set.
                        activity.vm.postAuth()
                    },
                contentAlignment = Alignment.Center
            ) {
                T("立即授权", Modifier, color = activity.white, size = 14)
            }
            // The game name comes from the game_name extra and is empty when that extra is
            // missing.
            T(
                text = name.value,
                modifier = Modifier.constrainAs(verify_title) {
                    top.linkTo(parent.top, margin = 40.dp)
                    centerHorizontallyTo(parent)
                },
                color = activity.c3,
                size = 15,
                true
            )
            T(
                text = "正在请求",
                modifier = Modifier.constrainAs(verify_note) {
                    // Each text links to the bottom of the one above it: the title 40dp from the
                    // top, the note 4dp under it, the prompt 36dp under the note.
                    top.linkTo(verify_title.bottom, margin = 4.dp)
                    centerHorizontallyTo(parent)
                },
                color = activity.c3,
                size = 15,
                true
            )
            T(
                text = "获取你的账户信息授权",
                modifier = Modifier.constrainAs(verify_pro) {
                    top.linkTo(verify_note.bottom, margin = 36.dp)
                    centerHorizontallyTo(parent)
                },
                color = activity.c3,
                size = 18,
                true
            )
            // The panel and its reference exist only while info is true. When it is false, nothing
            // links to verify_pro's bottom or btn_auth's top.
            if (info.value) {
                // Created after createRefs, and only on passes where the panel is shown.
                val accountInfo = createRef()
                // With both ends linked and a fixed 300dp height, the panel is centred in the gap
                // between the prompt and the authorise button; a gap shorter than 300dp makes it
                // overlap both by equal amounts.
                Column(
                    modifier = Modifier
                        .width(240.dp)
                        .height(300.dp)
                        .background(color = Color(0xFFEEFFF6), shape = activity.RCS12)
                        .constrainAs(accountInfo, constrainBlock = {
                            top.linkTo(verify_pro.bottom)
                            bottom.linkTo(btn_auth.top)
                            centerHorizontallyTo(parent)
                        }),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The only child aligned to the start; the rest of the column is centred.
                    T(
                        text = "账户信息 : ",
                        modifier = Modifier
                            .padding(12.dp)
                            .align(Alignment.Start),
                        color = activity.c6,
                        size = 12,
                        true
                    )
                    // This spacer and the one at the end take equal shares of the height left in
                    // the 300dp column, so the icon and names sit centred below the label.
                    Box(modifier = Modifier.weight(1f))
                    // A null icon, nickname or username is shown as an empty string.
                    NetUserIcon(Modifier, activity.vm.bean.icon ?: "", 120)
                    // Read from vm.bean, which the activity copied from UserInfoModel in onCreate.
                    T(
                        text = activity.vm.bean.nickname ?: "",
                        modifier = Modifier.padding(top = 6.dp),
                        color = activity.c3,
                        size = 18,
                        true
                    )
                    // The username sits 4dp under the nickname, which sits 6dp under the icon.
                    T(
                        text = activity.vm.bean.username ?: "",
                        modifier = Modifier.padding(top = 4.dp),
                        color = activity.c6,
                        size = 16
                    )
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
        // Call onHelpersChanged only when this pass changed the helpers, so the layout is notified
        // once per change.
        if (helpersHashCode != scope.helpersHashCode) {
            // The activity passes an empty lambda here, so a change in the helpers triggers
            // nothing further.
            onHelpersChanged()
        }
    }
}
