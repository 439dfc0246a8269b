/*
 * Tests DetailViewModel directly against ApiStub: which name a comment is posted under, how server
 * comments map onto the model, and how related apps page while leaving out the app being shown.
 * The model works in viewModelScope on the main looper, so waitUntil idles that looper between
 * polls. Results are read back from the comments and reports that ApiStub recorded.
 */
package com.beltalix.app.detail

import android.app.Application
import android.os.Build
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.beltalix.app.ui.detail.DetailViewModel
import com.beltalix.stub.ApiStub
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailViewModelTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = ApiStub.start()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun reset() = ApiStub.reset()

    // Waits with the main looper running, as the view model's viewModelScope work needs it.
    private fun waitUntil(condition: () -> Boolean) {
        // After 20 seconds, check throws an IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun postAndGetName(vm: DetailViewModel, name: String, text: String): String {
        vm.submitComment(name, 3, text)
        waitUntil { ApiStub.comments(101).any { it.get("text").asString == text } }
        // The newest comment is the one just posted, since the wait found it by its own text.
        return ApiStub.comments(101).last().get("userName").asString
    }

    @Test
    fun nameIsTypedThenSavedThenDevice() {
        val vm = DetailViewModel("101", app)
        waitUntil { vm.app.value != null }
        // The device name is built the same way from Build, under Robolectric's values.
        val device = "${Build.MANUFACTURER} ${Build.MODEL}"
        // A blank name falls back to the device name, which is then saved; a padded name is
        // trimmed and saved; an empty name then uses the saved one.
        assertEquals(device, postAndGetName(vm, " ", "first"))
        assertEquals(device, vm.getSavedName())
        assertEquals("Ann", postAndGetName(vm, "  Ann  ", "second"))
        assertEquals("Ann", vm.getSavedName())
        assertEquals("Ann", postAndGetName(vm, "", "third"))
        // A report names the saved reviewer.
        vm.submitReport("Other", "Odd")
        waitUntil { ApiStub.reports().isNotEmpty() }
        // The report's description gets the saved name added in parentheses.
        assertEquals("Odd (Reported by: Ann)", ApiStub.reports().single().get("description").asString)
    }

    @Test
    fun commentsAreMappedFromTheServer() {
        val vm = DetailViewModel("101", app)
        waitUntil { vm.comments.value.isNotEmpty() }
        val fields = listOf("id", "parentId", "userName", "text", "rating", "createdAt")
        // Comparing string forms checks every mapped field against the server's JSON, in the
        // server's order.
        val expected = ApiStub.comments(101).map { c -> fields.map { c.get(it).asString } }
        val actual = vm.comments.value.map { listOf(it.id, it.parentId, it.userName, it.text, it.rating, it.createdAt).map(Any::toString) }
        assertEquals(expected, actual)
        // All 5 comments of app 101 carry postId 101.
        assertEquals(List(5) { 101 }, vm.comments.value.map { it.postId })
    }

    @Test
    fun relatedPagesLeaveTheAppOut() {
        val vm = DetailViewModel("102", app)
        // App 102 is in Action, so page 1's 15 apps lose it and leave 14.
        waitUntil { vm.relatedApps.value.size == 14 } // page 1 of Action (15) without Neon Strikers
        vm.loadMoreRelated()
        // Page 2 adds Action's remaining 2 apps.
        waitUntil { vm.relatedApps.value.size == 16 }
        vm.loadMoreRelated() // page 3 is empty
        vm.loadMoreRelated()
        // The sleep lets any extra load land before checking that nothing was appended twice or
        // included the app itself.
        Thread.sleep(300)
        val ids = vm.relatedApps.value.map { it.id }
        assertEquals(16, ids.distinct().size)
        assertEquals(16, ids.size)
        assertEquals(false, "102" in ids)
    }
}
