/*
 * Robolectric tests for changing the avatar on JPAccountActivity, rendered with native graphics so
 * real bitmaps are encoded and decoded. Each test launches the activity with chosen permissions
 * granted. pick then opens the portrait dialog and taps its album or camera row, runPicker runs
 * ImagePickerActivity on the Intent that row started, and answer hands the picker's result back to
 * the activity. The activity compresses the chosen picture and uploads it to TestEnv.server; the
 * tests then check the server's avatarDir file, the progress dialog and the view model's icon
 * fields. The helpers must run in that order, since each consumes what the previous one produced.
 */
package com.sy277.v27

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sy277.TestEnv
import com.sy277.app.R
import com.sy277.app.model.UserInfoModel
import com.sy277.stub.picker.ImagePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Permissions are granted before the launch so the activity's first checks already see them;
     * calling with no permissions leaves every one refused.
     */
    private fun open(vararg granted: String, test: (JPAccountActivity) -> Unit) {
        TestEnv.start()
        shadowOf(app).grantPermissions(*granted)
        ActivityScenario.launch(JPAccountActivity::class.java).use { it.onActivity(test) }
    }

    /** 用户头像, then a row of its dialog; answers the activity that row starts. */
    private fun pick(activity: JPAccountActivity, row: Int): Intent? {
        // getLatestDialog answers whichever dialog was shown last, so this relies on
        // userPortraitPick having just shown the portrait dialog; the !! fails the test if the row
        // id is not in it.
        activity.userPortraitPick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(row)!!.performClick()
        // nextStartedActivityForResult takes the next queued start off the shadow, so each call
        // consumes one. Depending on the permissions this is the picker or the permission request,
        // and it is null when the row started nothing for a result.
        return shadowOf(activity).nextStartedActivityForResult?.intent
    }

    /** Runs the picker stand-in for that Intent, tapping its first picture in album mode. */
    private fun runPicker(intent: Intent): Intent {
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()
        // In camera mode the picker finishes inside onCreate, so there is no list to tap; in album
        // mode item 0 is the first picture by file name.
        if (!picker.isFinishing) shadowOf(picker.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView).performItemClick(0)
        return shadowOf(picker).resultIntent
    }

    /**
     * Fills 1600×1200 pixels with noise and forces the alpha byte to opaque. The noise keeps the
     * quality-95 JPEG large, so the width and size checks below pass only if the activity really
     * scales and recompresses it. Seeding by pixel index makes every run write the same file.
     */
    private fun photo(): File {
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val pixels = IntArray(1600 * 1200) { Random(it).nextInt() or 0xFF000000.toInt() }
        return File(dir, "photo.jpg").apply {
            outputStream().use { Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
    }

    /**
     * The server names an upload avatar_<uid>.jpeg, so this is the file for the signed-in user
     * with uid 1.
     */
    private fun stored() = File(TestEnv.server.avatarDir, "avatar_1.jpeg")

    /**
     * Always reports RESULT_OK; code is the request code the activity sees, and data may be null
     * or lack select_result.
     */
    private fun answer(activity: Activity, code: Int, data: Intent?) =
        shadowOf(activity).callOnActivityResult(code, Activity.RESULT_OK, data)

    @Test
    fun albumPictureIsCompressedAndUploaded() = open(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE) { activity ->
        photo()
        // 255 is the request code the activity acts on; the last test shows that 254 is ignored.
        answer(activity, 255, runPicker(pick(activity, R.id.tv_album)!!))
        // The progress dialog must be up while compression and upload run, and gone once iconState
        // turns true.
        assertTrue(TestEnv.dialog().isShowing)
        TestEnv.await { activity.vm.iconState.value }
        assertFalse(TestEnv.dialog().isShowing)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(stored().path, bounds)
        // A bounds-only decode reads the size without loading pixels. The 1600-wide photo must
        // come back 720 wide and at most 200 × 1024 = 204800 bytes.
        assertEquals(720, bounds.outWidth)
        assertTrue(stored().length() <= 200 * 1024)
        // icon holds the URL the server answered: its base url plus avatar/ and the file name.
        assertEquals(TestEnv.server.url + "avatar/avatar_1.jpeg", activity.vm.icon.value)
    }

    @Test
    fun cameraPictureIsUploaded() = open(Manifest.permission.CAMERA) { activity ->
        answer(activity, 255, runPicker(pick(activity, R.id.tv_camera)!!))
        // Camera mode writes its own 640×480 picture, so no photo() is needed; only the upload's
        // arrival is awaited.
        TestEnv.await { stored().exists() }
    }

    @Test
    fun refusedPermissionsOpenNoPicker() = open { activity ->
        for (row in listOf(R.id.tv_album, R.id.tv_camera)) {
            val request = pick(activity, row)
            // Builds the permission activity the row started and answers its request with empty
            // arrays, which the activity must treat as a refusal.
            val trans = Robolectric.buildActivity(Class.forName(request!!.component!!.className) as Class<Activity>, request).setup().get()
            trans.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
            // Drains every queued start; none of them may be the picker.
            assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.component?.className == ImagePickerActivity::class.java.name })
            // The album row shows the storage refusal toast. On the camera pass the toast count
            // stays at 1, so the camera refusal adds no toast of its own.
            if (row == R.id.tv_album) assertEquals("由于您未提供存储权限,操作取消.", ShadowToast.getTextOfLatestToast()) else assertEquals(1, ShadowToast.shownToastCount())
        }
    }

    @Test
    fun otherResultsDoNothingAndFailuresAreShown() = open { activity ->
        val path = arrayListOf(photo().path)
        // 254 is not the picker's request code, so even a valid path starts nothing.
        answer(activity, 254, Intent().putStringArrayListExtra("select_result", path))
        // 255 without select_result must also start nothing, and in neither case does any dialog
        // appear.
        answer(activity, 255, Intent())
        assertNull(ShadowDialog.getLatestDialog())
        val text = File(app.cacheDir, "note.jpg").apply { writeText("not an image") }
        // A text file with a .jpg name cannot be decoded, so compression fails before any upload
        // and the dialog is closed again.
        answer(activity, 255, Intent().putStringArrayListExtra("select_result", arrayListOf(text.path)))
        assertEquals("压缩失败", ShadowToast.getTextOfLatestToast())
        assertFalse(TestEnv.dialog().isShowing)
        // The server looks users up by token, so a wrong token makes it refuse. Its message must
        // reach a toast, and nothing is written to avatarDir.
        UserInfoModel.getInstance().userInfo!!.token = "wrong"
        answer(activity, 255, Intent().putStringArrayListExtra("select_result", path))
        TestEnv.awaitToast("登录已失效，请重新登录")
        assertFalse(TestEnv.dialog().isShowing)
        assertFalse(stored().exists())
    }
}
