/*
 * Shows the account and security settings screen in Compose, switching between an account page and
 * a privacy/permission page through the shared companion state isFirst. User data lives in an
 * AccountVM that is refreshed on every resume and whenever a UserInfoVo.DataBean event arrives on
 * EventBus. Logout, cache clearing, nickname editing and avatar picking each run through a dialog.
 * The avatar path goes from the picker dialog, through a permission check, to ImagePickerActivity
 * with request code 255. onActivityResult then copies the first selection to tmp.jpeg, Luban
 * compresses it, the result is copied again and vm.uploadUserIcon uploads it.
 */
package com.sy277.v27

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.tool.ToastT
import com.sy277.app.core.tool.utilcode.KeyboardUtils
import com.sy277.app.core.ui.dialog.CustomDialog
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.browser.BrowserActivity
import com.sy277.app.databinding.LayoutDialogNicknameEditBinding
import com.sy277.app.databinding.LayoutDialogUserPortraitPickBinding
import com.sy277.app.glide.GlideModuleConfig
import com.sy277.app.model.UserInfoModel
import com.sy277.app.utils.cache.FolderUtils
import com.sy277.app1.AppModel
import com.sy277.jp.C2
import com.sy277.jp.C3
import com.sy277.jp.C6
import com.sy277.jp.CE
import com.sy277.jp.CF3
import com.sy277.jp.CFF1414
import com.sy277.jp.CMain
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.white
import com.sy277.stub.picker.ImagePickerActivity
import com.sy277.v22.ui.DestroyUserFragment
import com.sy277.v31.T
import com.sy277.v31.click
import com.tencent.mmkv.MMKV
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * Content overrides the base activity's composable entry point, and loading/loadingComplete come
 * from the same base.
 */
class JPAccountActivity : BaseJPActivity() {
    /**
     * Until Content first runs, this is a plain AccountVM built directly, so an early onResume
     * call reaches this instance rather than the one viewModel() supplies.
     */
    var vm: AccountVM = AccountVM()
    /**
     * Built lazily on the first setUserNickName call and then reused for every later call.
     */
    var nickNameDialog: AlertDialog? = null
    /**
     * Cached so the reused dialog and each later keyboard request act on the same inflated views.
     */
    private var nickNameBinding: LayoutDialogNicknameEditBinding? = null

    override fun onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance that has already stored itself keeps its reference.
        if (activity === this) activity = null
        super.onDestroy()
    }

    @Subscribe
    fun onUserFresh(vo: UserInfoVo.DataBean){
        vm.initUser()
    }

    @Composable
    override fun Content() {
        // viewModel() returns the same instance for this activity on each recomposition, so
        // reassigning vm here does not lose state.
        vm = viewModel()
        // Holds the companion's state object. Reading first.value subscribes this composable, so
        // any write to isFirst swaps between the two pages.
        val first = remember{ isFirst }
        if(first.value){
            AccountSafe()
        }else{
            PrivacyAndPermission()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reset before super.onCreate because isFirst is static: a previous instance may have left
        // it false, which would open on the privacy page.
        isFirst.value = true
        super.onCreate(savedInstanceState)
        activity = this
        EventBus.getDefault().register(this)
    }

    override fun finish() {
        // Resets the shared page state so the next launch starts on the account page, whichever
        // page was showing.
        isFirst.value = true
        super.finish()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made elsewhere, for example after returning from
        // DestroyUserFragment or the image picker, show up on return.
        vm.initUser()
    }

    @Composable
    fun AccountSafe() {
        // These remember calls keep the view model's state holders. Each .value read below
        // subscribes the UI to that field.
        val notification = remember{ vm.notification }
        val user = remember { vm.user }
        val mobile = remember { vm.mobile }
        val realNameId = remember { vm.realNameId }
        val version = remember { vm.version }
        val cacheSize = remember { vm.cacheSize }
        val nick = remember { vm.nick }
        val icon = remember { vm.icon }
        val iconState = remember { vm.iconState }

        Column(
            modifier = Modifier.fillMaxSize().background(CF3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.background(white).fillMaxWidth().height(AppModel.dp.dp)
            )

            Box(
                modifier = Modifier.background(white).fillMaxWidth().height(48.dp),
                contentAlignment = Alignment.TopStart
            ){
                Image(
                    painter = painterResource(R.mipmap.back_black),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 6.dp).size(48.dp).click{ finish() }.padding(14.dp),
                    contentScale = ContentScale.Inside
                )

                T("账号与安全", Modifier.align(Alignment.Center), C2, 18, true)
            }

            // weight(1f) gives the list whatever height remains between the header and the
            // optional logout button, so the button stays pinned at the bottom.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f).background(CF3)){
                // The avatar, nickname, phone/email and real-name rows appear only while a user is
                // loaded.
                if(user.value != null){
                    item{
                        SectionTitle("用户头像")
                        Column(modifier = Modifier.padding(horizontal = 15.dp).background(white, RCS10)){
                            CommonItem(
                                t1 = "用户头像",
                                t2 = if (iconState.value) icon.value else "",
                                onClick = { userPortraitPick() }
                            )
                            ItemDivider()
                            CommonItem(
                                t1 = "用户昵称",
                                t2 = nick.value,
                                onClick = { setUserNickName() }
                            )
                        }
                    }

                    item{
                        SectionTitle("登录信息")
                        Column(modifier = Modifier.padding(horizontal = 15.dp).background(white, RCS10)){
                            CommonItem(
                                t1 = "手机/邮箱",
                                t2 = mobile.value
                            )
                            ItemDivider()
                            CommonItem(
                                t1 = "实名认证",
                                t2 = realNameId.value
                            )
                        }
                    }
                }

                item{
                    SectionTitle("设备信息")
                    Column(modifier = Modifier.padding(horizontal = 15.dp).background(white, RCS10)){
                        // switches to the privacy and permission page
                        CommonItem(
                            t1 = "隐私保护与设备权限",
                            t2 = "",
                            onClick = { isFirst.value = false }
                        )
                    }
                }

                item{
                    Column(modifier = Modifier.padding(top = 15.dp).padding(horizontal = 15.dp).background(white, RCS10)){
                        // This row has no onClick, so CommonItem draws no arrow and the
                        // notification status is display-only here.
                        CommonItem(
                            t1 = "消息通知",
                            t2 = if (notification.value) "已开启" else "已关闭"
                        )
                    }
                }

                item{
                    Column(modifier = Modifier.padding(top = 15.dp).padding(horizontal = 15.dp).background(white, RCS10)){
                        CommonItem(
                            t1 = "清理缓存",
                            t2 = cacheSize.value,
                            onClick = {
                                clearCache(vm)
                            }
                        )
                        ItemDivider()
                        CommonItem(
                            t1 = "App版本",
                            t2 = version.value
                        )
                    }
                }

                // Both helpers return a composable that is invoked at once with this LazyItemScope
                // as its receiver, with the activity and the shared state holders passed in.
                item { AccountSafePrivacyItem(this@JPAccountActivity, notification)(this) }
                item { AccountSafeOtherItem(this@JPAccountActivity, cacheSize, version)(this) }
            }

            // Reads vm.user directly rather than the remembered local, which holds the same state,
            // so the logout button follows login state too.
            if(vm.user.value != null){
                Box(
                    modifier = Modifier.background(CF3).padding(15.dp).fillMaxWidth().height(50.dp).background(CMain, RCS).click{ userLogout() },
                    contentAlignment = Alignment.Center
                ){
                    T("退出登录", Modifier, white, 14)
                }
            }
        }

        // The Unit key runs vm.init() once each time AccountSafe enters composition. Returning
        // from the privacy page recomposes it from scratch, so init runs again.
        LaunchedEffect(Unit) {
            vm.init()
        }
    }

    @Composable
    fun SectionTitle(text: String) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(start = 15.dp, top = 15.dp, bottom = 10.dp),
            contentAlignment = Alignment.TopStart
        ){
            T(text, Modifier, C2, 16, true)
        }
    }

    @Composable
    fun CommonItem(t1: String, t2: String, color: Color = C6, icon: (@Composable () -> Unit)? = null, onClick: (()-> Unit)? = null) {
        Row(
            modifier = Modifier.fillMaxWidth().height(if(icon == null) 40.dp else 48.dp).click(onClick != null){ onClick?.invoke() }
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            // weight(1f) on the label pushes the value text and the arrow to the end of the row.
            T(t1, Modifier.weight(1f), C3, 14)

            if(icon != null) icon.invoke() else T(t2, Modifier, color, 14)

            if(onClick != null) Image(
                painter = painterResource(R.mipmap.ic_arrow_right),
                contentDescription = null,
                modifier = Modifier.padding(start = 10.dp).size(14.dp)
            )
        }
    }

    @Composable
    fun ItemDivider() {
        Box(
            modifier = Modifier.fillMaxWidth().height(1.dp).background(CE)
        )
    }

    @Composable
    fun PrivacyAndPermission() {
        val user = remember { vm.user }
        Column(
            modifier = Modifier.fillMaxSize().background(CF3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.background(white).fillMaxWidth().height(AppModel.dp.dp)
            )

            Box(
                modifier = Modifier.background(white).fillMaxWidth().height(48.dp),
                contentAlignment = Alignment.TopStart
            ){
                Image(
                    painter = painterResource(R.mipmap.back_black),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 6.dp).size(48.dp).click{ isFirst.value = true }.padding(14.dp),
                    contentScale = ContentScale.Inside
                )

                T("隐私保护与设备权限", Modifier.align(Alignment.Center), C2, 18, true)
            }

            Column(modifier = Modifier.padding(top = 15.dp).padding(horizontal = 15.dp).wrapContentHeight().background(white, RCS10)){
                CommonItem(
                    t1 = "用户协议",
                    t2 = "",
                    onClick = { BrowserActivity.toService(this@JPAccountActivity, 2) }
                )
                ItemDivider()
                CommonItem(
                    t1 = "隐私协议",
                    t2 = "",
                    onClick = { BrowserActivity.toService(this@JPAccountActivity, 1) }
                )
                ItemDivider()
                CommonItem(
                    t1 = "第三方SDK公示",
                    t2 = "",
                    onClick = { BrowserActivity.toService(this@JPAccountActivity, 4) }
                )
                ItemDivider()
                CommonItem(
                    t1 = "权限管理",
                    t2 = "跳转系统权限设置页面",
                    onClick = { AppUtils.launchAppDetailsSettings() }
                )
                ItemDivider()
                CommonItem(
                    t1 = "相机权限",
                    t2 = "评论,头像,客服上传拍照图片",
                    onClick = { PermissionUtils.permission("CAMERA").request() }
                )
                ItemDivider()
                CommonItem(
                    t1 = "存储权限",
                    t2 = "自动填写游戏账号,游戏下载",
                    onClick = { PermissionUtils.permission("STORAGE").request() }
                )
                // Account deletion is offered only to a logged-in user and only when
                // AppModel.isCN() returns true.
                if(user.value != null && AppModel.isCN()){
                    ItemDivider()
                    CommonItem(
                        t1 = "账号注销",
                        t2 = "",
                        color = CFF1414,
                        onClick = {
                            FragmentHolderActivity.startFragmentInActivity(this@JPAccountActivity, DestroyUserFragment())
                        }
                    )
                }
            }
        }
    }

    private fun userLogout() {
        // Confirming logs the user out through UserInfoModel, raises the static isLogOut flag, and
        // finishes; finish also resets isFirst. Cancelling only dismisses.
        val dialog = AlertDialog.Builder(this)
            .setTitle(BaseApp.getS(R.string.tishi))
            .setMessage(BaseApp.getS(R.string.shifoutuichudenglu))
            .setPositiveButton(BaseApp.getS(R.string.shi)) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                UserInfoModel.getInstance().logout()
                // Static flag that this class sets but never resets.
                isLogOut = true
                finish()
            }
            .setNegativeButton(BaseApp.getS(R.string.fou)) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
            }
            .create()
        dialog.show()
    }

    internal fun clearCache(vm: AccountVM) {
        // Confirming deletes the Glide disk cache directory. The success toast and size refresh
        // happen only when deleteDir returns true; on failure nothing is shown.
        val dialog = AlertDialog.Builder(this)
            .setTitle(BaseApp.getS(R.string.tishi))
            .setMessage(BaseApp.getS(R.string.shifouqingchuhuancun))
            .setPositiveButton(BaseApp.getS(R.string.shi)) { di: DialogInterface, _: Int ->

                di.dismiss()
                val glideCachePath = GlideModuleConfig.getGlideDiskCachePath(this@JPAccountActivity)
                val delete = FolderUtils.deleteDir(glideCachePath)
                if (delete) {
                    ToastT.success(BaseApp.getS(R.string.qinglihuancunchenggong))
                    // The cache size is re-read only when the MMKV key IS_STORE_APP decodes false.
                    if (!MMKV.defaultMMKV().decodeBool("IS_STORE_APP")) {
                        vm.freshSize()
                    }
                }
            }
            .setNegativeButton(BaseApp.getS(R.string.fou)) { di: DialogInterface, _: Int -> di.dismiss() }
            .create()
        dialog.show()
    }

    /**
     * Built lazily by userPortraitPick and reused for every later call.
     */
    var userPortraitPickDialog: CustomDialog? = null

    internal fun setUserNickName() {
        val context: Context = this
        val binding = nickNameBinding
            ?: LayoutDialogNicknameEditBinding.inflate(LayoutInflater.from(context)).also { nickNameBinding = it }

        // The dialog is built once and reused. Its view, its confirm handler and the soft keyboard
        // all use the binding inflated on the first call.
        if (null == nickNameDialog) {
            // The confirm action is wired to the negative-button slot under the confirm label.
            nickNameDialog = AlertDialog.Builder(context)
                .setTitle(BaseApp.getS(R.string.qingshurunicheng))
                .setView(binding.root)
                .setNegativeButton(
                    BaseApp.getS(R.string.queding)
                ) { di: DialogInterface, _: Int ->
                    val nickName = binding.etNickName.text.toString()
                        .trim { it <= ' ' }
                    if (!TextUtils.isEmpty(nickName)) {
                        modifyNickName(nickName)
                    } else {
                        ToastT.warning(binding.etNickName.hint)
                        // This return only ends the handler; AlertDialog still dismisses itself on
                        // a button press, so the user has to reopen it to retry.
                        return@setNegativeButton
                    }
                }
                .create()
        }
        //显示软键盘
        KeyboardUtils.showSoftInput(context, binding.etNickName)
        nickNameDialog?.show()
    }

    private fun modifyNickName(nickname: String) {
        // The request goes to the view model. The refreshed nickname reaches the screen through
        // its state.
        vm.modifyNickName(nickname)
    }

    companion object{
        /**
         * Points at the live instance from onCreate until its own onDestroy.
         */
        var activity: JPAccountActivity? = null

        var isLogOut = false

        /**
         * True shows AccountSafe and false shows PrivacyAndPermission. It is static, so it is
         * shared across instances and survives recreation.
         */
        val isFirst = mutableStateOf(true)
    }

    /* --------------------------------------------------------------------------------------
     *   用户头像
     * -------------------------------------------------------------------------------------- */
    internal fun userPortraitPick() {
        // Each option dismisses the sheet before acting, so a permission prompt or the picker
        // never opens on top of it.
        if (null == userPortraitPickDialog) {
            val context: Context = this
            val binding =
                LayoutDialogUserPortraitPickBinding.inflate(LayoutInflater.from(context))
            userPortraitPickDialog = CustomDialog(
                context, binding.root,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )

            binding.tvCancel.setOnClickListener {
                if (userPortraitPickDialog?.isShowing == true) {
                    userPortraitPickDialog?.dismiss()
                }
            }

            binding.tvAlbum.setOnClickListener {
                if (userPortraitPickDialog?.isShowing == true) {
                    userPortraitPickDialog?.dismiss()
                }

                // Without STORAGE permission, a request is made. A denial cancels with a toast,
                // while a denied camera request below ends silently.
                if (PermissionUtils.isGranted("STORAGE")) {
                    getImageFromGallery()
                } else {
                    PermissionUtils.permission("STORAGE")
                        .callback { isAllGranted, _, _, _ ->
                            if (isAllGranted) {
                                getImageFromGallery()
                            } else {
                                ToastT.warning("由于您未提供存储权限,操作取消.")
                            }
                        }.request()
                }
            }

            binding.tvCamera.setOnClickListener {
                if (userPortraitPickDialog?.isShowing == true) {
                    userPortraitPickDialog?.dismiss()
                }
                if (PermissionUtils.isGranted("CAMERA")) {
                    getImageFromCamera()
                } else {
                    PermissionUtils.permission("CAMERA")
                        .callback { isAllGranted, _, _, _ ->
                            if (isAllGranted) {
                                getImageFromCamera()
                            }
                        }
                        .request()
                }
            }
        }
        userPortraitPickDialog?.show()
    }

    /**
     * The gallery and camera launches differ only in their last flag. Both use request code 255,
     * which onActivityResult matches.
     */
    private fun getImageFromGallery() = ImagePickerActivity.start(this, 255, false)

    private fun getImageFromCamera() = ImagePickerActivity.start(this, 255, true)

    // =============================  压缩 ===============================================
    @Deprecated("This method has been deprecated in favor of using the Activity Result API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. Only a non-null intent whose select_result list has at least
        // one path continues, and only the first path is used.
        if (requestCode == 255) {
            if (null != data) {
                val resultSelection =
                    data.getStringArrayListExtra("select_result")
                if (resultSelection != null && resultSelection.isNotEmpty()) {
                    val f = File(resultSelection[0])
                    // The selection is copied into tmp.jpeg under the external cache dir before
                    // compression. deleteOnExit only registers removal for when the VM exits.
                    val output = File(externalCacheDir, "tmp.jpeg")
                    output.deleteOnExit()
                    // A failed copy ends the flow here, before any loading dialog is shown.
                    if (FileUtils.copy(f, output)) {
                        compressAction(output)
                    }
                }
            }
        }
    }

    private fun compressAction(targetFile: File?) {
        // A null file returns before loading is shown, so no loading dialog is left open.
        if (targetFile == null) return
        loading(BaseApp.getS(R.string.zhengzaiyasuotupian))
        // JPEG output at gear 4 with limits of 200 and 720×720. The loading dialog opened above is
        // closed by onError or a failed copy. On success, closing is left to the upload path.
        Luban.compress(this, targetFile)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .putGear(4)
            .setMaxSize(200)
            .setMaxHeight(720)
            .setMaxWidth(720)
            .launch(object : OnCompressListener {
                // Nothing to do here because loading was already shown before launch.
                override fun onStart() {}

                override fun onSuccess(file: File) {
                    // The compressed result is copied to the same tmp.jpeg name used for the
                    // compressor's input, then that file is uploaded. A failed copy closes the
                    // loading dialog.
                    val output = File(externalCacheDir, "tmp.jpeg")
                    output.deleteOnExit()
                    if (FileUtils.copy(file, output)) {
                        userPortraitUpload(output)
                    } else {
                        loadingComplete()
                    }
                }

                // A compression failure prints the stack trace, closes the loading dialog and
                // shows a toast. No upload follows.
                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                    loadingComplete()
                    ToastT.error("压缩失败")
                }
            })
    }

    private fun userPortraitUpload(localPathFile: File) {
        // Hands both the file and this activity to the view model, which performs the upload.
        vm.uploadUserIcon(localPathFile, this)
    }
}
