/*
 * Reads the game name and the signed-in user into Compose state and the view model, then draws the
 * auth page, adding a back-to-game button when no user is signed in. Tapping authorise runs
 * initAfterAgree, which sets the game id and routes the server's answer to authFinishCommon;
 * postAuth then sends the token and game id. Every path ends in authFinishCommon, which sets the
 * result and finishes.
 */
package com.sy277.sdk.auth

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app.model.UserInfoModel
import com.sy277.jp.C3
import com.sy277.jp.C6
import com.sy277.jp.RCS
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * Opened by a game (extras "gameid" and "game_name") to have the signed-in account authorised for
 * it; answers the game with setResult ("status" of YqLoginStatus, "message") and closes.
 */
class YqSDKAuthActivity : AppCompatActivity() {
    /**
     * Comes from ViewModelProvider, so it survives configuration changes; onCreate copies the user
     * into it again each time.
     */
    lateinit var vm: YqSDKAuthVM
    val RCS50 = RCS
    val RCS12 = RoundedCornerShape(12.dp)
    val c3 = C3
    val c6 = C6
    val white = com.sy277.jp.white
    /**
     * Plain fields, rebuilt from the intent and UserInfoModel on every onCreate.
     */
    private val name = mutableStateOf("")
    private val info = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProvider(this)[YqSDKAuthVM::class.java]
        name.value = intent.getStringExtra("game_name") ?: ""
        // With no user, bean stays an empty DataBean, so its token is null and Api would send it
        // as an empty value.
        UserInfoModel.getInstance().userInfo?.let { vm.bean = it }
        info.value = UserInfoModel.getInstance().userInfo != null
        setContent {
            Box(Modifier.fillMaxSize().background(white)) {
                ConstraintLayout(Modifier.fillMaxSize()) {
                    // A new page object is built on every composition and drawn at once with the
                    // current composer; its onHelpersChanged does nothing.
                    YqSDKAuthPageContent(this, 0, {}, this@YqSDKAuthActivity, name, info)(currentComposer, 0)
                }
                // borderStroke 0 draws no border; the button is 48dp high with 24dp of padding on
                // each side.
                if (!info.value) YqSDKAuthButton(
                    this@YqSDKAuthActivity, "未登录，返回游戏", 14.0, 0xFFFFFFFF, Modifier.align(Alignment.Center),
                    RCS50, 0xFF05C160, 0, { authFinishCommon(YqLoginStatus.STATUS_NOT_AUTHED, "未登录，未授权") }, 24, 48
                )(currentComposer, 0)
            }
        }
    }

    /** Readies the request for the game once the user agreed. */
    fun initAfterAgree() {
        // A missing extra gives game id 0.
        vm.gameid = intent.getIntExtra("gameid", 0)
        // Until this runs, onResult is the view model's no-op, and an auth answer would be
        // dropped.
        vm.onResult = { ok, message ->
            authFinishCommon(if (ok) YqLoginStatus.STATUS_AUTH_SUCCESS else YqLoginStatus.STATUS_AUTH_FAILED, message)
        }
    }

    /** Answers the calling game and closes. */
    fun authFinishCommon(loginStatus: Int, message: String) {
        // RESULT_OK is used for every outcome; the calling game tells them apart by status and
        // message.
        setResult(RESULT_OK, Intent().putExtra("status", loginStatus).putExtra("message", message))
        finish()
    }

    /** Draws a button into the given composer, as YqSDKAuthButton calls it. */
    fun recomposeButton(
        text: String, size: Double, color: Long, modifier: Modifier, shape: RoundedCornerShape, backgroundColor: Long,
        borderStroke: Int, onClick: () -> Unit, largePadding: Int, mediumSize: Int, composer: Composer?, changedFlags: Int,
    ) {
        val button: @Composable () -> Unit = {
            Box(
                modifier = modifier.height(mediumSize.dp)
                    .then(if (borderStroke > 0) Modifier.border(borderStroke.dp, Color(color), shape) else Modifier)
                    .background(Color(backgroundColor), shape).click(onClick = onClick).padding(horizontal = largePadding.dp),
                contentAlignment = Alignment.Center
            ) {
                T(text, Modifier, Color(color), size.toInt())
            }
        }
        // The @Composable lambda is called as a (Composer, Int) function with the caller's
        // composer and flags; a null composer throws.
        @Suppress("UNCHECKED_CAST")
        (button as (Composer, Int) -> Unit)(composer!!, changedFlags)
    }
}

class YqSDKAuthVM : ViewModel() {
    var bean = UserInfoVo.DataBean()
    var gameid = 0
    var onResult: (Boolean, String) -> Unit = { _, _ -> }

    /**
     * Passes its own onFail, so failures reach the game through onResult instead of a toast; the
     * answer's data is ignored. Example: state ok gives onResult(true, "授权成功") and so status 1.
     */
    fun postAuth() {
        Api.request<Any>("auth", "token" to bean.token, "gameid" to gameid, onFail = { onResult(false, it) }) {
            onResult(true, "授权成功")
        }
    }
}
