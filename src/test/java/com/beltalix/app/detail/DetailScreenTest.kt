/*
 * Runs MainActivity under Robolectric against ApiStub and uses the UI to exercise the app detail
 * screen: its sections, screenshot viewer, download, related apps, reviews, replies and reports.
 * openDetail reaches a detail page through the Home "Action" pill and the category grid, and
 * openReviews goes on to the Reviews tab. Each test starts from a fresh activity and a reset
 * ApiStub. Tests check results by waiting for text on screen and, where the server side matters,
 * against the comments and reports that ApiStub recorded.
 */
package com.beltalix.app.detail

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.beltalix.app.MainActivity
import com.beltalix.stub.ApiStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Wider than 320dp, a text field in a dialog never gets idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class DetailScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = ApiStub.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun reset() = ApiStub.reset()

    /**
     * Polls until at least one node with the text exists and fails after 20 seconds; substring
     * matches part of a longer text.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    // The page and the category grid are the only vertical lists.
    private fun scrollTo(text: String) =
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText(text))

    /**
     * hasText also matches a text field's label, so this finds the editable field labelled so.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * positionInRoot.y is the node's top edge within the root, used to compare the vertical order
     * of items.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    // Home's "Action" pill, then the app's card in the category grid.
    private fun openDetail(name: String) {
        waitFor("Action")
        // The first match is taken because the text "Action" can appear more than once.
        rule.onAllNodesWithText("Action").onFirst().performClick()
        // Seeing Rift Runner X shows that the grid has loaded before it is scrolled to find the
        // card.
        waitFor("Rift Runner X")
        scrollTo(name)
        rule.onNodeWithText(name).performClick()
        // "About this game" marks that the detail page has opened.
        waitFor("About this game")
    }

    private fun openReviews(name: String) {
        openDetail(name)
        scrollTo("Reviews")
        rule.onNodeWithText("Reviews").performClick()
        waitFor("User Reviews")
    }

    @Test
    fun moddedAppShowsItsSectionsScreenshotDownloadAndRelated() {
        openDetail("Neon Strikers")
        // Each of these texts must appear somewhere on the modded app's page.
        listOf("Kettle Cat Studio", "v1.1.6  •  27 MB", "MOD Info", "Unlocked all levels", "Screenshots", "About").forEach { waitFor(it) }
        waitFor("made-up action game", substring = true)
        // The thumbnails are the clickable cards without text in a horizontal list.
        val thumbnail = hasClickAction() and hasParent(hasScrollToIndexAction()) and
            !SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // Two thumbnails mean two screenshots; the second opens the viewer, and Close must dismiss
        // it.
        assertEquals(2, rule.onAllNodes(thumbnail).fetchSemanticsNodes().size)
        rule.onAllNodes(thumbnail)[1].performClick()
        rule.onNodeWithContentDescription("Screenshot").assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithContentDescription("Screenshot").assertDoesNotExist()

        // Download leads to a "My Downloads" action that opens the Downloads screen.
        rule.onNodeWithText("Download").performClick()
        waitFor("My Downloads")
        rule.onNodeWithText("My Downloads").performClick()
        waitFor("Remove") // a card of the Downloads screen
        // Back is sent through the activity's dispatcher on the UI thread to return to the detail
        // page.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("Neon Strikers")

        scrollTo("More Action Games")
        waitFor("Rift Runner X")
        // A card under the related heading opens that app's detail, which the check recognises by
        // its description.
        rule.onAllNodesWithText("Rift Runner X").onFirst().performClick()
        waitFor("Rift Runner X is a made-up", substring = true)
    }

    @Test
    fun reviewIsCheckedPostedAndListed() {
        openReviews("Blade Orbit")
        waitFor("Fast and fun, the boss fights are great.")
        // A rating alone is not enough: submitting without a name or comment must show both
        // validation messages.
        rule.onNodeWithText("WRITE REVIEW").performClick()
        waitFor("Write a Review")
        rule.onNodeWithContentDescription("4 stars").performClick()
        rule.onNodeWithText("Submit").performClick()
        waitFor("Please enter your name")
        waitFor("Please write a comment")
        field("Name").performTextInput("Ann")
        field("Comment").performTextInput("Great fun on the bus")
        rule.onNodeWithText("Submit").performClick()
        waitFor("Great fun on the bus")
        // The dialog closes once the review has been posted.
        rule.onNodeWithText("Write a Review").assertDoesNotExist()
        val posted = ApiStub.comments(101).last()
        // The posted comment carries the typed name, the chosen rating and parentId 0.
        assertEquals(listOf("Ann", "4", "0"), listOf("userName", "rating", "parentId").map { posted.get(it).asString })
    }

    @Test
    fun replyLandsUnderItsReview() {
        openReviews("Blade Orbit")
        waitFor("Controls feel a bit stiff on small phones.")
        // The first REPLY belongs to Mira's review, which is comment 1, as the parentId check
        // below confirms.
        rule.onAllNodesWithText("REPLY").onFirst().performScrollTo().performClick() // Mira's review
        waitFor("Reply to Mira")
        field("Name").performTextInput("Bo")
        field("Reply").performTextInput("Level 3 too")
        rule.onNodeWithText("Submit").performClick()
        waitFor("Level 3 too")
        assertEquals(1, ApiStub.comments(101).last().get("parentId").asInt)
        val reply = top("Level 3 too")
        // The new reply lies below the "Agreed" text and above the next review's text, so it is
        // listed in its parent's thread.
        assertTrue(top("Agreed, level 12 is my favourite.") < reply && reply < top("Controls feel a bit stiff on small phones."))
    }

    @Test
    fun reportShowsTheAnswerAndTheHourlyLimit() {
        // One report per hour makes the second submit in this test hit the limit.
        ApiStub.reportsPerHour = 1
        openDetail("Blade Orbit")
        rule.onNodeWithText("Report").performClick()
        waitFor("Report App")
        rule.onNodeWithText("App not working").performClick()
        field("Description").performTextInput("Crashes at start")
        rule.onNodeWithText("Submit").performClick()
        waitFor("Report submitted! Thank you.")
        val report = ApiStub.reports().single()
        assertEquals("App not working", report.get("reason").asString)
        // The check uses startsWith because the description may carry more text after what was
        // typed.
        assertTrue(report.get("description").asString.startsWith("Crashes at start"))

        rule.onNodeWithText("Report").performClick()
        // The second report is sent without new input, and the server's limit answer is shown.
        rule.onNodeWithText("Submit").performClick()
        waitFor("You have submitted too many reports! Try again in an hour.")
    }
}
