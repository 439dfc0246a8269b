package com.beltalix.app.downloads

import android.app.Application
import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.beltalix.app.MainActivity
import com.beltalix.app.data.model.App
import com.beltalix.app.data.repository.AppRepository
import com.beltalix.app.ui.downloads.AppDownloadItem
import com.beltalix.app.ui.downloads.AppDownloadStatus.COMPLETED
import com.beltalix.app.ui.downloads.AppDownloadStatus.DOWNLOADING
import com.beltalix.app.ui.downloads.AppDownloadStatus.FAILED
import com.beltalix.app.ui.downloads.AppDownloadStatus.PAUSED
import com.beltalix.app.ui.downloads.AppDownloadStatus.PENDING
import com.beltalix.app.ui.downloads.DownloadsViewModel
import com.beltalix.stub.ApiStub
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class DownloadsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val models = mutableListOf<DownloadsViewModel>()

    companion object {
        @BeforeClass @JvmStatic
        fun up() = ApiStub.start()
    }

    // Robolectric keeps the saved queue (and may keep files) from test to test.
    @Before
    fun clean() {
        context.getSharedPreferences("downloads_prefs", 0).edit().clear().commit()
        dir.deleteRecursively()
    }

    @After
    fun down() {
        models.forEach { it.viewModelScope.cancel() }
        ApiStub.reset()
    }

    private fun served(name: String) = URL("https://localhost:${ApiStub.httpsPort}/files/$name").readBytes()
    private val dir get() = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
    // A download's file is named after its id and the address's file name.
    private fun file(name: String) = dir.listFiles()!!.single { it.name.endsWith("-$name.apk") }
    private fun model() = DownloadsViewModel(context).also { models += it }
    private fun app(id: String) = runBlocking { AppRepository().getAppDetails(id)!! }

    // Queues each app once the one before has started (the time in ms is the download's id).
    private fun DownloadsViewModel.add(vararg ids: String, edit: (App) -> App = { it }) = ids.forEach { id ->
        Thread.sleep(2)
        addDownload(context, edit(app(id)))
        await { m -> m.values.any { it.status == DOWNLOADING } || m.values.none { it.status == PENDING } }
    }

    private fun DownloadsViewModel.await(ok: (Map<String, AppDownloadItem>) -> Boolean): Map<String, AppDownloadItem> =
        runBlocking { withTimeout(30_000) { downloads.first { ok(it.associateBy { d -> d.app.id }) } } }.associateBy { it.app.id }

    private fun waitText(text: String, count: Int = 1) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().size >= count }

    @Test
    fun downloadTwoAppsFromDetailAndInstall() {
        ApiStub.fileBytesPerSecond = 50_000
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Updates").performClick()
        for (name in listOf("Skyline Havoc", "Metro Builder 3D")) {
            waitText(name)
            rule.onNodeWithText(name).performClick()
            waitText("Download")
            rule.onNodeWithText("Download").performClick()
            waitText("My Downloads")
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
        rule.onNodeWithText("Downloads").performClick()
        val first = "skyline-havoc_1.7.5.apk"
        val second = "metro-builder-3d_1.7.12.apk"
        // One at a time: the first runs while the second waits, each with Pause and Remove.
        rule.onNode(hasText(first) and hasText("Downloading")).assertExists()
        rule.onNode(hasText(second) and hasText("Waiting")).assertExists()
        assertEquals(2, rule.onAllNodesWithText("Pause").fetchSemanticsNodes().size)
        ApiStub.fileBytesPerSecond = 0
        waitText("Completed", 2)
        assertEquals(2, rule.onAllNodesWithText("Install").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText("Remove").fetchSemanticsNodes().size)
        assertArrayEquals(served(first), file(first).readBytes())
        assertArrayEquals(served(second), file(second).readBytes())
        // Each completed download starts the package installer on its file.
        scenario.onActivity { activity ->
            repeat(2) {
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                assertEquals("content", intent.data!!.scheme)
                assertEquals("com.beltalix.app.fileprovider", intent.data!!.authority)
            }
        }
    }

    @Test
    fun resumesFromBytesOnDisk() {
        // Zeros stand in for the first bytes already fetched: they must be kept and the rest appended.
        val partial = "blade-orbit_1.1.8.apk"
        val resumed = ByteArray(100_000) + served(partial).copyOfRange(100_000, served(partial).size)
        // A file already complete is answered 416 and counts as done.
        val complete = "neon-strikers_1.1.6.apk"
        val completeBytes = served(complete)
        // 133 runs while 101 and 102 wait; their files are laid on disk meanwhile.
        ApiStub.fileBytesPerSecond = 50_000
        val vm = model()
        vm.add("133", "101", "102")
        val id = vm.downloads.value.associate { it.app.id to it.downloadId }
        File(dir, "${id["101"]}-$partial.apk").writeBytes(ByteArray(100_000))
        File(dir, "${id["102"]}-$complete.apk").writeBytes(completeBytes)
        ApiStub.fileBytesPerSecond = 0
        vm.await { it.values.all { d -> d.status == COMPLETED } }
        assertArrayEquals(resumed, File(dir, "${id["101"]}-$partial.apk").readBytes())
        assertArrayEquals(completeBytes, file(complete).readBytes())

        // Another address ending in the same file name gets a file of its own; from a server that
        // ignores Range the whole file replaces the bytes on disk.
        ApiStub.fileBytesPerSecond = 50_000
        vm.add("134")
        vm.add("101") { it.copy(id = "mirror", downloadUrl = it.downloadUrl + "?mirror=2") }
        val mirror = File(dir, "${vm.downloads.value.first { it.app.id == "mirror" }.downloadId}-$partial.apk")
        mirror.writeBytes(ByteArray(100_000))
        ApiStub.ranges = false
        ApiStub.fileBytesPerSecond = 0
        vm.await { it["mirror"]!!.status == COMPLETED }
        assertArrayEquals(served(partial), mirror.readBytes())
        vm.removeDownload(vm.downloads.value.first { it.app.id == "mirror" }.downloadId)
        assertArrayEquals(resumed, File(dir, "${id["101"]}-$partial.apk").readBytes())
    }

    @Test
    fun queueRunsOneAtATimeOldestFirstPastAMissingFile() {
        ApiStub.fileBytesPerSecond = 150_000
        val vm = model()
        // 133 runs first; 116 (Frost Fang) has no file on the stand-in, 222 a blank address; 221 comes last.
        vm.add("133", "116")
        vm.add("222") { it.copy(downloadUrl = "") }
        vm.add("221")
        var s = vm.await { it["133"]!!.status == DOWNLOADING }
        assertEquals(listOf(PENDING, PENDING), listOf(s["116"]!!.status, s["221"]!!.status))
        s = vm.await { it["116"]!!.status == FAILED }
        assertEquals(COMPLETED, s["133"]!!.status)
        assertNotEquals(COMPLETED, s["221"]!!.status)
        assertEquals(FAILED, vm.await { it["221"]!!.status == COMPLETED }["222"]!!.status)
        // Remove drops the entry and its file.
        val done = file("candy-tumble_4.9.9.apk")
        assertArrayEquals(served("candy-tumble_4.9.9.apk"), done.readBytes())
        vm.removeDownload(s["133"]!!.downloadId)
        assertEquals(setOf("116", "222", "221"), vm.downloads.value.map { it.app.id }.toSet())
        assertFalse(done.exists())
    }

    @Test
    fun pauseStopsRestartKeepsItPausedResumeCompletes() {
        ApiStub.fileBytesPerSecond = 6_000
        val vm = model()
        vm.add("103")
        val running = vm.await { it["103"]!!.downloadedBytes > 0 }["103"]!!
        // A restart while it runs brings the list back with it paused.
        val restored = model().downloads.value.single()
        assertEquals(running.downloadId to PAUSED, restored.downloadId to restored.status)
        vm.pauseDownload(running.downloadId)
        ApiStub.fileBytesPerSecond = 0
        vm.resumeDownload(context, running.downloadId)
        vm.await { it["103"]!!.status == COMPLETED }
        // The paused job's read in flight ends within a chunk: it must neither write nor change the status.
        Thread.sleep(1_500)
        assertEquals(COMPLETED, vm.downloads.value.single().status)
        val name = "iron-comet-arena_1.9.1.apk"
        assertArrayEquals(served(name), file(name).readBytes())
    }
}
