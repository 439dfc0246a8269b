/*
 * Drives the app end to end under Robolectric with native graphics. It advances the main looper
 * 2000 ms inside the splash to capture the intent that the splash starts, closes the splash, and
 * then launches MainActivity from that intent. It waits for a text containing Featured and for
 * more than 12 texts in all. It then prints the texts found by walking the unmerged semantics tree
 * and saves a PixelCopy of the window as a PNG.
 */
package com.beltalix.app

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.beltalix.stub.ApiStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (README), not a test: brings up the API stand-in, starts the app from SplashActivity as a
 * user would, follows it into MainActivity, waits for the home screen, prints its texts and writes a PNG.
 * Its name keeps it out of the normal test run; `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        ApiStub.start()
        val splash = ActivityScenario.launch(SplashActivity::class.java)
        var next: Intent? = null
        splash.onActivity {
            // Idling inside onActivity runs the splash's delayed start; MainActivityTest shows the
            // start happens by the 2000 ms mark.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            next = shadowOf(it).nextStartedActivity
        }
        splash.close()
        println("Splash started: ${next?.component?.className}")
        // next!! throws if the splash started nothing within those 2000 ms.
        val main = ActivityScenario.launch<MainActivity>(next!!)
        rule.waitUntil(60_000) { rule.onAllNodesWithText("Featured", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The count comes from the unmerged tree, so each Text node counts on its own, and more
        // than 12 means content beyond the first heading has loaded.
        rule.waitUntil(60_000) { texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).size > 12 }
        rule.waitForIdle()
        println("Home screen texts:")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        main.onActivity { activity ->
            val view = activity.window.decorView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // result stays -1 unless the PixelCopy callback runs during the idle below; the value
            // is printed, not checked.
            var result = -1
            PixelCopy.request(activity.window, bmp, { result = it }, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            val out = File("target/screenshots/home.png")
            // The path is relative to the working directory, and mkdirs creates target/screenshots
            // if it is missing.
            out.parentFile!!.mkdirs()
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PixelCopy result $result, screenshot: ${out.absolutePath}")
        }
    }

    /**
     * Walks the tree depth-first, parent before children: a node's own text values come first,
     * then each child's in order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
