/*
 * Drives the Search screen of MainActivity through its Compose semantics tree against the server
 * ApiStub runs, then calls SearchViewModel directly to check its history and blank-query rules.
 * The steps of searchJob build on each other: each expects the history entries and field contents
 * left by the ones before, so reordering them changes what later assertions see.
 */
package com.beltalix.app.ui.search

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.beltalix.app.MainActivity
import com.beltalix.stub.ApiStub
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 10: the Search screen, run from MainActivity, and its view model's history rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class SearchScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        // JUnit requires a static @BeforeClass method, hence @JvmStatic in the companion;
        // ApiStub.start does nothing after its first call.
        @BeforeClass @JvmStatic
        fun up() = ApiStub.start()
    }

    @After
    fun restore() = ApiStub.reset() // searches count towards the stand-in's popular keywords

    /**
     * Exact whole-text match over all nodes; fetchSemanticsNodes gives an empty list rather than
     * failing, so this can be polled.
     */
    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(30_000) { has(text) }
    /**
     * Top edge in root coordinates, so a smaller value is higher on screen; fails unless exactly
     * one node has the description.
     */
    private fun top(description: String) = rule.onNodeWithContentDescription(description).fetchSemanticsNode().boundsInRoot.top
    /**
     * Returns the first value, the current one included, that passes ok within 20 seconds; on
     * timeout the error shows the value last held.
     */
    private fun <T> StateFlow<T>.awaitValue(ok: (T) -> Boolean): T = runBlocking { withTimeoutOrNull(20_000) { first(ok) } } ?: error("still $value")

    @Test
    fun searchJob() {
        rule.onNodeWithText("Search").performClick()
        waitFor("Popular Searches")
        waitFor("Blade")
        // The text field is the only node with a SetText action; the matcher is resolved again on
        // each use.
        val field = rule.onNode(hasSetTextAction())

        // Typing lists matching apps and records nothing.
        field.performTextInput("Orbit")
        waitFor("Blade Orbit")
        rule.onNodeWithContentDescription("Clear").performClick()
        waitFor("Popular Searches")
        assertFalse(has("Search History"))

        // A keyword chip fills the field and searches; the keyboard's search submits; both are recorded.
        rule.onNodeWithText("Tycoon").performClick()
        field.assert(hasText("Tycoon"))
        waitFor("Harbor Tycoon")
        rule.onNodeWithContentDescription("Clear").performClick()
        field.performTextInput("Ledger")
        field.performImeAction()
        rule.onNodeWithContentDescription("Clear").performClick()
        waitFor("Search History")
        // History lists newest first: Ledger, submitted after Tycoon, must sit above it.
        assertTrue(top("Remove Ledger") < top("Remove Tycoon"))

        // A history entry searches again; a result opens its detail.
        rule.onNodeWithText("Ledger").performClick()
        waitFor("Team Ledger")
        rule.onNodeWithText("Team Ledger").performClick()
        waitFor("Download")
        Espresso.pressBack()
        waitFor("Team Ledger")

        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithContentDescription("Remove Tycoon").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Remove Tycoon").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Clear All").performClick()
        rule.waitUntil(5_000) { !has("Search History") }
    }

    @Test
    fun historyRulesAndBlankQuery() {
        val vm = SearchViewModel(ApplicationProvider.getApplicationContext())
        listOf("a", "b", "c").forEach(vm::addToHistory)
        assertEquals(listOf("c", "b", "a"), vm.searchHistory.value)
        // Re-adding an existing entry moves it to the front instead of duplicating it; the blank
        // search, even with true, adds nothing.
        vm.addToHistory("a")
        vm.search("   ", true)
        assertEquals(listOf("a", "c", "b"), vm.searchHistory.value)
        (1..12).forEach { vm.addToHistory("q$it") }
        vm.removeFromHistory("q5")
        val kept = (12 downTo 3).map { "q$it" } - "q5"
        assertEquals(kept, vm.searchHistory.value)

        // Kept after the view model is created again; cleared for good.
        val again = SearchViewModel(ApplicationProvider.getApplicationContext())
        // Awaited rather than read at once, as a new instance may load the saved history after
        // construction.
        again.searchHistory.awaitValue { it == kept }
        again.clearAllHistory()
        val third = SearchViewModel(ApplicationProvider.getApplicationContext())
                assertEquals(emptyList<String>(), third.searchHistory.value)

        // A blank query clears the results.
        third.search("Blade")
        third.searchResults.awaitValue { it.isNotEmpty() }
        // Results and loading are read right after the call, so a blank query has to clear them at
        // once, without waiting for the server.
        third.search(" ")
        assertEquals(emptyList<Any>(), third.searchResults.value)
        assertFalse(third.isLoading.value)
    }
}
