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
        mainListState.scrollToTop()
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

// scrollToItem waits for the list's first layout, which a row below the fold may never get; such a
// list is still at item 0, so it is skipped rather than holding up this and every later emission.
private suspend fun LazyListState.scrollToTop() {
    if (layoutInfo.totalItemsCount > 0) scrollToItem(0)
}
