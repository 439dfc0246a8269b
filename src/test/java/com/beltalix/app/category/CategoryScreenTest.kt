/*
 * A single Robolectric test that goes from the home screen's Action pill into a category grid,
 * loads a second page, and opens a detail page and comes back. It then switches to another game
 * category and to the apps side before leaving with Back. ApiStub starts once for the class, and
 * the rule launches MainActivity for the test. waitFor and gone poll for up to 20 seconds for a
 * text to appear or to vanish.
 */
package com.beltalix.app.category

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import com.beltalix.app.MainActivity
import com.beltalix.stub.ApiStub
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CategoryScreenTest {
    companion object {
        /**
         * Runs once, before any test in the class and before the rule launches MainActivity.
         */
        @BeforeClass @JvmStatic fun up() = ApiStub.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun actionPillOpensPagedGridThatSwitchesAndOpensDetail() {
        waitFor("Action")
        // onFirst is used because more than one node may carry the text Action.
        rule.onAllNodesWithText("Action").onFirst().performClick()
        waitFor("Games / Action")
        waitFor("Rift Runner X") // most downloaded action game, first of page 1
        // Scrolling to the 15th card asks for page 2, which holds the last two action games.
        val grid = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        grid.performScrollToIndex(14)
        // performScrollToNode throws while Quantum Siege is not loaded yet, so runCatching turns
        // each try into a poll that succeeds once page 2 has arrived.
        rule.waitUntil(20_000) { runCatching { grid.performScrollToNode(hasText("Quantum Siege")) }.isSuccess }
        rule.onNodeWithText("Quantum Siege").performClick()
        waitFor("About this game")
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Games / Action")

        // The category pills scroll horizontally, so Simulation is scrolled into view before it is
        // clicked.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
            .performScrollToNode(hasText("Simulation"))
        rule.onNodeWithText("Simulation").performClick()
        waitFor("Games / Simulation")
        waitFor("Metro Builder 3D")
        // Quantum Siege disappearing confirms that the new category replaced the Action list
        // instead of adding to it.
        gone("Quantum Siege")

        // Switching to Apps lands on Art-Design, and the game grid is cleared.
        rule.onNodeWithText("Apps").performClick()
        waitFor("Apps / Art-Design")
        gone("Metro Builder 3D")

        // Back from the category page returns to home, where Featured shows and the category title
        // is gone.
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Featured")
        gone("Apps / Art-Design")
    }
}
