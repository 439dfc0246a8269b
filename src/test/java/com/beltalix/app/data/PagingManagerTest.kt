/*
 * Checks PagingManager's paging rules with in-memory loaders over five apps. Pages append, paging
 * stops at the last page, refresh starts again from page 1, and a loadMore made during a load is
 * dropped rather than queued. Every loader call goes through page, which logs the requested page
 * number in asked, so the tests assert both the items and the exact order of requests. Both loader
 * forms are covered: one takes page and size and returns a PagingResult, the other takes the page
 * and returns a list.
 */
package com.beltalix.app.data

import com.beltalix.app.data.model.App
import com.beltalix.app.data.paging.PagingManager
import com.beltalix.app.data.paging.PagingResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PagingManagerTest {
    /**
     * Only id and name come from the argument; every other field is blank, zero or null.
     */
    private fun app(id: String) = App(id, id, null, "", null, "", null, 0f, "", null, null, null, null, "", null, null, null)

    // Page p of a list of 5 apps, pageSize apps a page: ids "1".."5"
    private val asked = mutableListOf<Int>()
    private fun page(p: Int, size: Int): List<App> {
        asked += p
        // At size 2, page 3 is drop(4).take(2), which leaves just "5"; at size 3, page 3 is
        // drop(6), an empty list.
        return (1..5).map { app("$it") }.drop((p - 1) * size).take(size)
    }

    private fun ids(m: PagingManager) = m.items.value.map { it.id }

    @Test
    fun pagesAppendStopAtTheLastAndRefreshStartsOver() = runBlocking {
        val m = PagingManager(2)
        // hasMore is p * size < 5: page 2 gives 4 < 5, true; page 3 gives 6 < 5, false.
        val loader: suspend (Int, Int) -> PagingResult = { p, size -> PagingResult(page(p, size), hasMore = p * size < 5) }
        m.initialLoad(loader)
        m.loadMore(loader)
        assertEquals(listOf("1", "2", "3", "4"), ids(m))
        m.loadMore(loader)
        m.loadMore(loader) // page 3 said hasMore = false: not asked again
        assertEquals(listOf("1", "2", "3", "4", "5"), ids(m))
        m.refresh(loader)
        assertEquals(listOf("1", "2"), ids(m))
        m.loadMore(loader)
        // The log holds the first run's 1, 2, 3 and, after refresh, 1 and 2.
        assertEquals(listOf(1, 2, 3, 1, 2), asked)

        // List form: an empty page stops paging
        val l = PagingManager(3)
        l.refresh { p -> page(p, 3) }
        // Refresh asks for page 1, and the three loadMore calls ask for pages 2 and 3; page 3
        // comes back empty, so the third call asks for nothing.
        repeat(3) { l.loadMore { p -> page(p, 3) } }
        assertEquals(listOf("1", "2", "3", "4", "5"), ids(l))
        assertEquals(listOf(1, 2, 3, 1, 2, 1, 2, 3), asked)
    }

    @Test
    fun aLoadMoreWhileLoadingIsDroppedAndRefreshWaits() = runBlocking {
        withTimeout(5_000) { // a loadMore that waited for the lock would hang here
            val m = PagingManager(2)
            m.initialLoad { p, size -> PagingResult(page(p, size), true) }
            val gate = CompletableDeferred<Unit>()
            // gate holds page 2 open, so the calls below happen while a load is in progress.
            val first = launch { m.loadMore { p, size -> gate.await(); PagingResult(page(p, size), true) } }
            // yield lets the launched loadMore start and suspend on gate before the next call.
            yield()
            m.loadMore { p, size -> PagingResult(page(p, size), true) } // dropped: page 2 is loading
            val refresh = launch { m.refresh { p, size -> PagingResult(page(p, size), true) } }
            yield()
            // Unlike the dropped loadMore, refresh waits for the running load instead of
            // returning.
            assertFalse(refresh.isCompleted)
            gate.complete(Unit)
            first.join(); refresh.join()
            // Page 2 was asked for only once, and the refresh asked for page 1.
            assertEquals(listOf(1, 2, 1), asked)
            // Refresh ran after page 2 arrived and replaced the list with page 1 alone.
            assertEquals(listOf("1", "2"), ids(m))
        }
    }
}
