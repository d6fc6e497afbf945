/*
 * Holds the account page's state as Compose states, filled by init from the system notification
 * setting, MMKV, the app version, the Glide disk cache size and the signed-in user. The user
 * states copy values out of UserInfoModel, so after the nickname or avatar calls sign the answer
 * in again they change only when initUser runs again.
 */
package com.sy277.v27

import android.app.Activity
import android.text.format.Formatter
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.sy277.app.BaseApp
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app.core.tool.ToastT
import com.sy277.app.glide.GlideModuleConfig
import com.sy277.app.model.UserInfoModel
import com.tencent.mmkv.MMKV
import java.io.File

class AccountVM : ViewModel() {
    val notification = mutableStateOf(true)
    val user = mutableStateOf<UserInfoVo.DataBean?>(null)
    val mobile = mutableStateOf("")
    val realNameId = mutableStateOf("")
    val version = mutableStateOf("")
    val cacheSize = mutableStateOf("")
    val nick = mutableStateOf("")
    val icon = mutableStateOf("")
    /** True once an avatar was uploaded from this page: the avatar row then shows the new icon. */
    val iconState = mutableStateOf(false)

    fun init() {
        // On only when the system allows notifications and the stored choice, which counts as true
        // when never saved, is on.
        notification.value = NotificationManagerCompat.from(BaseApp.instance).areNotificationsEnabled() &&
                MMKV.defaultMMKV().decodeBool(PUSH, true)
        version.value = AppUtils.getAppVersionName()
        freshSize()
        initUser()
    }

    fun initUser() {
        val u = UserInfoModel.getInstance().userInfo
        user.value = u
        nick.value = u?.nickname ?: ""
        mobile.value = u?.mobile ?: ""
        // No user, or an empty idcard, gives 未实名; any other value gives 已实名.
        realNameId.value = if (u?.idcard.isNullOrEmpty()) "未实名" else "已实名"
        icon.value = u?.icon ?: ""
    }

    fun freshSize() {
        val size = FileUtils.getLength(GlideModuleConfig.getGlideDiskCachePath(BaseApp.instance))
        // Clamped so a negative length never reaches the formatter.
        cacheSize.value = Formatter.formatFileSize(BaseApp.instance, size.coerceAtLeast(0))
    }

    /** The server's changed user is signed in again, which posts it on EventBus. */
    fun modifyNickName(name: String) {
        Api.request<UserInfoVo.DataBean>("nickname", "token" to user.value?.token, "nickname" to name) {
            UserInfoModel.getInstance().login(it)
        }
    }

    fun uploadUserIcon(file: File, activity: BaseJPActivity) {
        Api.request<UserInfoVo.DataBean>(
            "avatar", "token" to user.value?.token, body = file.readBytes(),
            onFail = {
                activity.loadingComplete()
                ToastT.error(it)
            }
        ) {
            activity.loadingComplete()
            // Both callbacks first close the loading dialog the caller opened; loadingComplete
            // does nothing if none is open.
            iconState.value = true
            UserInfoModel.getInstance().login(it)
        }
    }

    fun delayToast(activity: Activity, text: String) {
        // The toast shows 800 ms after the call, posted on the window's decor view.
        activity.window.decorView.postDelayed({ ToastT.success(text) }, 800)
    }

    fun getAppVersion(activity: Activity) {
        Api.request<AppVersionVo>("version") {
            // Compares version codes: a server code of 12 against an installed 11 announces
            // version_name, while 11 or lower reports the latest version.
            if (it.version_code > AppUtils.getAppVersionCode()) {
                ToastT.success("发现新版本 ${it.version_name}")
            } else {
                ToastT.success("当前已是最新版本")
            }
        }
    }

    fun toggleNotification() {
        notification.value = !notification.value
        // Only the in-app choice is saved; the system permission is untouched, so init can still
        // read false.
        MMKV.defaultMMKV().encode(PUSH, notification.value)
    }

    class AppVersionVo(val version_code: Int, val version_name: String?)

    companion object {
        private const val PUSH = "PERSONAL_PUSH"
    }
}
