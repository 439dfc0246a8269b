/*
 * Checks CategoryViewModel against ApiStub, which is started once for the class. It covers how a
 * slug picks the first type and category, and how paging, the loading flag and type or category
 * switches affect each other. Each view model loads on its own, so every check waits on its
 * StateFlows through await. The paging test relies on Action holding 17 apps, 15 of them on page
 * 1, and on Simulation and Tools each having 10.
 */
package com.beltalix.app.category

import com.beltalix.app.ui.category.CategoryViewModel
import com.beltalix.stub.ApiStub
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryViewModelTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = ApiStub.start()
    }

    /**
     * first(p) returns the current value at once if it already matches, so await also works after
     * the state has settled; a value that never matches ends in a timeout after 20 seconds instead
     * of hanging.
     */
    private fun <T> StateFlow<T>.await(p: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { first(p) } }

    @Test
    fun slugPicksTypeAndCategory() {
        // Each slug maps to the expected "type / category" label; "apps" lands on Art-Design and
        // "all" on Games / Action, the same first categories that setType picks further down.
        val cases = mapOf(
            "action" to "Games / Action", "health-fitness" to "Apps / Health-Fitness",
            "sports" to "Apps / Sports", "apps" to "Apps / Art-Design", "all" to "Games / Action"
        )
        cases.forEach { (slug, want) ->
            val vm = CategoryViewModel(slug)
            // The slug is the assertion message, so a failure names its case; the expected label
            // comes before the actual one.
            assertEquals(slug, want, "${vm.selectedType.value} / ${vm.selectedCategory.value}")
        }
    }

    @Test
    fun pagesUntilAnEmptyPageAndResetsOnSwitch() {
        val vm = CategoryViewModel("action")
        // Both the full first page and a false loading flag are awaited, because loadNextPage is
        // expected to do nothing while a load runs.
        vm.apps.await { it.size == 15 }
        vm.isLoading.await { !it }
        vm.loadNextPage()
        vm.loadNextPage() // comes while page 2 loads: skipped, so page 2 is not fetched twice
        // This uses >= rather than ==, so a page 2 fetched twice still ends the wait and is then
        // caught by the size checks below.
        vm.apps.await { it.size >= 17 }
        vm.isLoading.await { !it }
        vm.loadNextPage() // page 3 is empty: the last page
        vm.isLoading.await { !it }
        vm.loadNextPage() // no request after the last page
        assertFalse(vm.isLoading.value)
        // When the distinct ids equal the size, no page was appended twice: 15 apps from page 1
        // plus 2 from page 2 make 17.
        assertEquals(17, vm.apps.value.map { it.id }.distinct().size)
        assertEquals(17, vm.apps.value.size)

        // A new category starts again from page 1, and can page again.
        vm.setCategory("Simulation")
        // setCategory clears the list at once, before the first page of the new category arrives.
        assertTrue(vm.apps.value.isEmpty())
        assertEquals(10, vm.apps.await { it.size == 10 }.count { it.subCategory == "Simulation" })
        vm.setType("Games") // same type: nothing changes
        assertEquals("Simulation", vm.selectedCategory.value)
        vm.setType("Apps")
        // Changing the type resets the category to that type's first one and empties the list.
        assertEquals("Art-Design", vm.selectedCategory.value)
        assertTrue(vm.apps.value.isEmpty())
        vm.setCategory("Tools")
        assertEquals(10, vm.apps.await { it.size == 10 }.count { it.subCategory == "Tools" })
        vm.isLoading.await { !it }
        vm.setType("Games")
        assertEquals("Action", vm.selectedCategory.value)
        vm.apps.await { it.size == 15 }
        vm.isLoading.await { !it }
        // Switching back to Games restarts paging, so page 2 of Action again brings the list from
        // 15 to 17.
        vm.loadNextPage()
        vm.apps.await { it.size == 17 }

        // A switch while a page loads drops that page; loading lasts until the new category's page.
        vm.setCategory("Simulation")
        // Simulation's load is waited out so that the next switch starts from an idle state.
        vm.isLoading.await { !it }
        vm.setCategory("Action")
        vm.apps.await { it.size == 15 }
        vm.isLoading.await { !it }
        vm.loadNextPage()
        // The switch comes right after loadNextPage, while Action's page 2 is loading.
        vm.setCategory("Simulation")
        vm.isLoading.await { !it }
        // The sleep gives a dropped Action page time to arrive late; the list must still hold only
        // Simulation's 10 apps.
        Thread.sleep(500)
        assertEquals(10, vm.apps.value.count { it.subCategory == "Simulation" })
        assertEquals(10, vm.apps.value.size)
    }
}
