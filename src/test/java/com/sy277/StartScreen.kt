/*
 * Runs as a single Robolectric test so real activities can be built off-device under native
 * graphics at a fixed 360 by 720 dp xhdpi size. The steps run in order: TestEnv prepares server
 * and user, the chosen activity is set up, the main looper runs for 1.5 s, and only then are the
 * window drawn and its texts read.
 */
package com.sy277

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.jp.page.plus.PlusJPActivity
import com.sy277.sdk.auth.YqSDKAuthActivity
import com.sy277.v26.compose.ComposeNewGameActivity
import com.sy277.v27.JPAccountActivity
import com.sy277.v27.JPSearchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (not part of the test run): opens the real activity of the screen named by
 * -Dscreen (account, search, newgames, plus, auth, game), with the server stand-in and a signed-in
 * user, writes target/screen-NAME.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartScreen {
    @Test
    fun start() {
        // Someone is always signed in: without -Duser the name player01 is passed.
        TestEnv.start(System.getProperty("user") ?: "player01")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val screen = System.getProperty("screen") ?: "account"
        // auth carries game 101 and a name as a game would send them; game hosts
        // NewGameDetailInfoFragment with the arguments newInstance builds for -Dgame, or 101, and
        // type 1.
        val intent = when (screen) {
            "account" -> Intent(app, JPAccountActivity::class.java)
            "search" -> Intent(app, JPSearchActivity::class.java)
            "newgames" -> Intent(app, ComposeNewGameActivity::class.java)
            "plus" -> Intent(app, PlusJPActivity::class.java)
            "auth" -> Intent(app, YqSDKAuthActivity::class.java).putExtra("gameid", 101).putExtra("game_name", "龙城霸业")
            "game" -> Intent(app, FragmentHolderActivity::class.java).putExtra("fragment", NewGameDetailInfoFragment::class.java.name)
                .putExtra("args", NewGameDetailInfoFragment.newInstance(System.getProperty("game")?.toInt() ?: 101, 1).arguments)
            else -> error("unknown screen $screen: account, search, newgames, plus, auth or game")
        }
        // The class comes back from the Intent's component so one buildActivity call serves every
        // screen; setup brings the activity up to resumed and visible.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
        val end = System.currentTimeMillis() + 1500
        // The condition is only the clock, so await just pumps the main looper for 1.5 s while
        // server answers reach the screen.
        TestEnv.await { System.currentTimeMillis() > end }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/screen-$screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $screen: $png")
        texts(view).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // A Compose host keeps its texts in semantics, not child Views; other groups are walked
        // depth-first in child order.
        view is RootForTest -> semantics(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unmerged nodes list each text separately, parent before children.
     */
    private fun semantics(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { semantics(it) }
}
