package com.beltalix.app.ui.home

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.flow.FlowCollector

// Scrolls the main list and every section list back to the top
internal class HomeScreenScrollToTopCollector(
    private val mainListState: LazyListState,
    private val newGamesListState: LazyListState,
    private val newAppsListState: LazyListState,
    private val simListState: LazyListState,
    private val actionListState: LazyListState,
    private val casualListState: LazyListState,
    private val toolsListState: LazyListState,
    private val smallGamesListState: LazyListState
) : FlowCollector<Unit> {
    /**
     * The emitted value is ignored. Each emission jumps every list to item 0, one after another in
     * this order, without animation. A cancellation between calls can leave the later lists where
     * they were.
     */
    override suspend fun emit(value: Unit) {
        // The main list is laid out at the top first, so the rows it scrolls off are detached before
        // they are reset (a row reset and then detached in the same frame keeps its old position).
        if (mainListState.layoutInfo.totalItemsCount > 0) mainListState.scrollToItem(0)
        newGamesListState.scrollToTop()
        newAppsListState.scrollToTop()
        simListState.scrollToTop()

        // Scroll to top for each category list
        actionListState.scrollToTop()
        casualListState.scrollToTop()
        toolsListState.scrollToTop()
        smallGamesListState.scrollToTop()
    }
}

// requestScrollToItem only sets the position for the row's next layout: scrollToItem would wait for a
// first layout that a row below the fold may never get, and would force a remeasure of a row that
// scrolled off (a detached node, which throws).
private fun LazyListState.scrollToTop() {
    if (layoutInfo.totalItemsCount > 0) requestScrollToItem(0)
}
