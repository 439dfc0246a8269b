/*
 * Checks the Updates screen of MainActivity and UpdatesViewModel's paging against the server
 * ApiStub runs: 20 items a page, the next page fetched once the list reaches its end, and refresh
 * starting over from page 1. To change the server's answers mid-test, it writes an edited copy of
 * stubs/data.json under target/, points the beltalix.stub.data property at it and calls
 * ApiStub.reset, which rereads the file that property names.
 */
package com.beltalix.app.updates

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import com.beltalix.app.MainActivity
import com.beltalix.app.ui.updates.UpdatesViewModel
import com.beltalix.stub.ApiStub
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class UpdatesTest {
    /**
     * Launches no activity: the UI test starts MainActivity itself with ActivityScenario, and
     * pagingRules needs none.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    companion object {
        @BeforeClass @JvmStatic
        fun up() = ApiStub.start()
    }

    @After
    fun down() {
        // The property must be cleared before reset, since reset rereads whichever file it names;
        // the other order would keep the edited data for the next test.
        System.clearProperty("beltalix.stub.data")
        ApiStub.reset()
    }

    private fun waitText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Looked up on every use, so after a tab switch it finds the list now shown.
     */
    private val list get() = rule.onNode(hasScrollToIndexAction())

    // Scrolling to the end of the first 20 loads the next page, whose first item then shows.
    private fun loadsSecondPage(first: String, twentyFirst: String) {
        waitText(first)
        list.performScrollToIndex(19)
        // Scrolling to index 20 fails while the list holds only 20 items, so retrying it until it
        // succeeds waits for the appended page.
        rule.waitUntil(30_000) { runCatching { list.performScrollToIndex(20) }.isSuccess }
        waitText(twentyFirst)
    }

    @Test
    fun updatesTabsPageRefreshAndOpenDetail() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Updates").performClick()
        waitText("ModHub")
        loadsSecondPage("Skyline Havoc", "Island Bakery")
        rule.onNodeWithText("Apps").performClick()
        loadsSecondPage("Tiny Calculator", "Beat Looper")
        rule.onNodeWithText("v2.1.0").assertExists()
        // The stand-in's data changes; a pull reloads both lists from page 1 and sends both to the top.
        val data = JsonParser.parseString(File("stubs/data.json").readText()).asJsonObject
        data.getAsJsonArray("apps").map { it.asJsonObject }.filter { it["id"].asString in setOf("114", "209") }
            .forEach { it.addProperty("name", it["name"].asString + " Refreshed") }
        val changed = File("target/updates-data.json").apply { writeText(data.toString()) }
        System.setProperty("beltalix.stub.data", changed.absolutePath)
        ApiStub.reset()
        // Back at index 0 first, so the downward swipe pulls the list instead of scrolling it.
        list.performScrollToIndex(0)
        list.performTouchInput { swipeDown() }
        waitText("Tiny Calculator Refreshed")
        // The Games list was not pulled itself; its new name shows that the one pull reloaded both
        // lists.
        rule.onNodeWithText("Games").performClick()
        waitText("Skyline Havoc Refreshed")
        // An app opens its detail.
        rule.onNodeWithText("Skyline Havoc Refreshed").performClick()
        waitText("Report")
    }

    @Test
    fun pagingRules() {
        val vm = UpdatesViewModel()
        fun <T> await(flow: StateFlow<T>, ok: (T) -> Boolean) = runBlocking { withTimeout(30_000) { flow.first(ok) } }
        fun next(type: String, flow: StateFlow<List<*>>, size: Int) {
            // Waits out any page in progress first, since a call made during one is dropped, as
            // the check of 40 below shows; then expects an exact size.
            await(vm.isPaginating) { !it }
            vm.loadNextPage(type)
            await(flow) { it.size == size }
        }
        // 20 per page: 45 games come as 20, 20, 5 and 33 apps as 20, 13.
        await(vm.isInitiallyLoading) { !it }
        assertEquals(20 to 20, vm.updatedGames.value.size to vm.updatedApps.value.size)
        vm.loadNextPage("games")
        vm.loadNextPage("games") // comes while page 2 loads: rejected, so page 2 is not added twice
        await(vm.updatedGames) { it.size >= 40 }
        // Gives a second copy of page 2 time to land before the size is checked, so 40 rather than
        // 60 shows the extra call was dropped.
        Thread.sleep(500)
        assertEquals(40, vm.updatedGames.value.size)
        val firstForty = vm.updatedGames.value.map { it.id }
        next("games", vm.updatedGames, 45)
        next("apps", vm.updatedApps, 33)
        // A short page ends paging: asking again adds nothing.
        next("games", vm.updatedGames, 45)
        Thread.sleep(500)
        assertEquals(45, vm.updatedGames.value.size)
        // Refresh starts both over from page 1, and paging then goes on from page 2.
        vm.refreshAll()
        await(vm.updatedGames) { it.size == 20 }
        await(vm.updatedApps) { it.size == 20 }
        await(vm.isRefreshing) { !it }
        next("games", vm.updatedGames, 40)
        assertEquals(firstForty, vm.updatedGames.value.map { it.id })
        next("apps", vm.updatedApps, 33)
        // A refresh while a page loads waits for it: the list holds page 1 again, then page 2 follows.
        await(vm.isPaginating) { !it }
        vm.loadNextPage("games")
        vm.refreshAll()
        await(vm.isRefreshing) { !it }
        // Had the pending page been appended after the refresh, the size here would be 40.
        assertEquals(20, vm.updatedGames.value.size)
        next("games", vm.updatedGames, 40)
        assertEquals(firstForty, vm.updatedGames.value.map { it.id })
        // A refresh that finds no updates left empties both lists.
        val data = JsonParser.parseString(File("stubs/data.json").readText()).asJsonObject.apply { add("apps", JsonArray()) }
        System.setProperty("beltalix.stub.data", File("target/no-updates.json").apply { writeText(data.toString()) }.absolutePath)
        ApiStub.reset()
        vm.refreshAll()
        await(vm.isRefreshing) { !it }
        assertEquals(0 to 0, vm.updatedGames.value.size to vm.updatedApps.value.size)
    }
}
