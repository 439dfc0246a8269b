/*
 * Robolectric tests that start activities through ActivityScenario and read their Compose content
 * through a rule that launches nothing itself. One test checks the splash's centre pixel and the
 * timing of its hand-off to MainActivity. One walks the four bottom-bar tabs, and one checks the
 * optional and forced update dialogs. Tests that reach MainActivity start ApiStub first, and
 * ApiStub.reset runs after every test so a config set by one test does not carry into the next.
 */
package com.beltalix.app

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.beltalix.stub.ApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Issue 5: the splash, the bottom-bar navigation and the update check of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MainActivityTest {
    /**
     * The empty rule starts no activity of its own; it finds the Compose content of whatever
     * ActivityScenario launches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun restore() = ApiStub.reset()

    // Started here, not in @BeforeClass: the splash test runs in a sandbox of its own (native graphics),
    // whose own copy of ApiStub could not bind the port again.
    private fun launchMain(): ActivityScenario<MainActivity> {
        ApiStub.start()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Waits up to 60 seconds for a node whose text matches exactly, and waitUntil throws if none
     * ever appears.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(60_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun splashShowsBannerThenStartsMain() {
        ActivityScenario.launch(SplashActivity::class.java).onActivity { splash ->
            // The banner (a solid 0xFF1E3A8A image) fills the screen.
            val view = splash.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The callback is empty and its result is not checked; idling the main looper
            // afterwards lets the copy fill shot before the pixel is read.
            PixelCopy.request(splash.window, shot, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            // toInt keeps the ARGB bits of the Long literal as a signed Int, which is the form
            // getPixel returns.
            assertEquals(0xFF1E3A8A.toInt(), shot.getPixel(view.width / 2, view.height / 2))
            // After 1900 ms nothing has been started; 100 ms more, 2000 ms in all, and
            // MainActivity has been started and the splash is finishing, which pins the splash
            // delay between those two bounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
            assertNull(shadowOf(splash).nextStartedActivity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun bottomBarSwitchesScreens() {
        launchMain()
        waitFor("Featured")
        // Each pair is a tab label and a text that only that tab's screen shows; Home comes last,
        // so the loop ends where the app began.
        for ((tab, shown) in listOf("Search" to "Popular Searches", "Updates" to "ModHub", "Downloads" to "My Downloads", "Home" to "Featured")) {
            rule.onNodeWithText(tab).performClick()
            waitFor(shown)
            rule.onNodeWithText(tab).assertIsSelected()
            (listOf("Home", "Search", "Updates", "Downloads") - tab).forEach { rule.onNodeWithText(it).assertIsNotSelected() }
        }
        // The stand-in's config is at the app's own version: no update offered.
        assertTrue(rule.onAllNodesWithText("Update Available").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun newerVersionOffersUpdate() {
        ApiStub.start() // before setConfig: the first start loads the data, config included
        ApiStub.setConfig(latestVersionCode = 2, updateMessage = "Version 2 is out", updateUrl = "https://example.org/v2.apk")
        // use closes the scenario when the block ends, so the second launch below starts a fresh
        // activity that reads the changed config.
        launchMain().use { scenario ->
            waitFor("Version 2 is out")
            rule.onNodeWithText("Later").assertExists()
            rule.onNodeWithText("UPDATE NOW").performClick()
            scenario.onActivity {
                // nextStartedActivity takes the first intent the shadow recorded, which here is
                // the view intent that UPDATE NOW sends.
                val started = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, started.action)
                assertEquals(Uri.parse("https://example.org/v2.apk"), started.data)
            }
            // Back dismisses the optional dialog, and the wait confirms that its message is gone.
            Espresso.pressBack()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Version 2 is out").fetchSemanticsNodes().isEmpty() }
        }

        // Forced: no "Later", and Back leaves the dialog up.
        ApiStub.setConfig(forceUpdate = true)
        launchMain().use {
            waitFor("Version 2 is out")
            assertTrue(rule.onAllNodesWithText("Later").fetchSemanticsNodes().isEmpty())
            // With forceUpdate set, Back must leave the dialog up; waitForIdle lets any dismissal
            // finish before the check below.
            Espresso.pressBack()
            rule.waitForIdle()
            rule.onNodeWithText("Version 2 is out").assertExists()
        }
    }
}
