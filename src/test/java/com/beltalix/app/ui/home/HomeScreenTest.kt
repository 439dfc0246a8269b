package com.beltalix.app.ui.home

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.espresso.Espresso
import com.beltalix.app.MainActivity
import com.beltalix.app.data.repository.AppRepository
import com.beltalix.stub.ApiStub
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import kotlin.math.abs

/** Issue 4: the home screen, run from MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1300dp-xhdpi")
class HomeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        @BeforeClass @JvmStatic
        fun up() = ApiStub.start()
    }

    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(30_000) { has(text) }
    private fun openDetailOf(name: String) {
        rule.onAllNodesWithText(name).onFirst().performClick()
        waitFor("Download")
        rule.onAllNodesWithText(name).onFirst().assertExists()
        Espresso.pressBack()
        waitFor("Featured")
    }

    // The main list: the only vertical list on the home screen.
    private val list = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    // The horizontal row right under the "New Games" title, and how far it is scrolled.
    private fun newGamesRow(): SemanticsNode {
        val title = rule.onNodeWithText("New Games").fetchSemanticsNode().boundsInRoot
        return rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes()
            .filter { SemanticsProperties.HorizontalScrollAxisRange in it.config }
            .minBy { abs(it.boundsInRoot.top - title.bottom) }
    }
    private fun SemanticsNode.scrolled() = config[SemanticsProperties.HorizontalScrollAxisRange].value()

    @Test
    fun homeJob() {
        waitFor("Featured")
        for (title in listOf("Featured", "Editor's Choice", "Trending Games", "Popular Applications", "New Games",
            "New Applications", "Action Games", "Casual Games", "Simulation Games", "Useful Tools",
            "Best Small Games", "Kids Apps & Games")) {
            rule.waitUntil(30_000) { runCatching { rule.onNode(list).performScrollToNode(hasText(title)) }.isSuccess }
        }

        // Pull-to-refresh reloads and scrolls the paged rows back to their start (the screen is tall
        // enough to show New Games with the list at its top; rows further down have scrolled off).
        rule.onNode(list).performScrollToIndex(0)
        val row = newGamesRow().id
        rule.onNode(SemanticsMatcher("New Games row") { it.id == row }).performScrollToIndex(6)
        check(newGamesRow().scrolled() > 0f)
        rule.onNode(list).performTouchInput { swipeDown() }
        rule.waitUntil(30_000) { newGamesRow().scrolled() == 0f }

        // A card opens that app's detail; a category pill opens the category screen.
        openDetailOf("Tile Town Match")
        rule.onNodeWithText("Simulation").performClick()
        waitFor("Games / Simulation")
        Espresso.pressBack()
        waitFor("Featured")

        // Typing shows matching results, clearing hides them; a result opens its detail.
        val field = rule.onNode(hasSetTextAction())
        check(!has("Team Ledger"))
        field.performTextInput("Ledger")
        waitFor("Team Ledger")
        field.performTextClearance()
        rule.waitUntil(10_000) { !has("Team Ledger") }
        field.performTextInput("Ledger")
        waitFor("Team Ledger")
        openDetailOf("Team Ledger")
        // Results that do not fit on the screen can be scrolled to.
        field.performTextClearance()
        field.performTextInput("a")
        val lastResult = runBlocking { AppRepository().searchApps("a", 1) }.last().name
        waitFor(lastResult)
        rule.onAllNodesWithText(lastResult).onFirst().performScrollTo().assertIsDisplayed()
        field.performTextClearance()

        // The keyboard's search action opens the Search screen with the query.
        field.performTextInput("Kart")
        field.performImeAction()
        rule.onNodeWithText("Search").assertIsSelected()
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 1 }
        field.assert(hasText("Kart"))
        waitFor("Kart Comet")
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithContentDescription("Remove Kart").assertExists() // recorded on arrival
    }

    // A paged row's next page comes from the page after the last one loaded, not page 1 again.
    @Test
    fun pagedRowLoadsItsNextPage() {
        val data = JsonParser.parseString(File("stubs/data.json").readText()).asJsonObject
        val apps = data.getAsJsonArray("apps")
        val action = apps.first { it.asJsonObject["subCategory"].asString == "Action" }.asJsonObject
        repeat(303) { i -> apps.add(action.deepCopy().apply { addProperty("id", "9$i"); addProperty("name", "Action $i") }) }
        System.setProperty("beltalix.stub.data", File("target/many-action.json").apply { writeText(data.toString()) }.absolutePath)
        try {
            ApiStub.reset()
            val vm = HomeViewModel()
            runBlocking { withTimeout(30_000) { vm.isInitialLoading.first { !it } } }
            assertEquals(300, vm.actionGames.value.size)
            runBlocking { vm.loadMoreActionGames().join() }
            assertEquals(320, vm.actionGames.value.map { it.id }.distinct().size)
            assertEquals(320, vm.actionGames.value.size)
        } finally {
            System.clearProperty("beltalix.stub.data")
            ApiStub.reset()
        }
    }
}
