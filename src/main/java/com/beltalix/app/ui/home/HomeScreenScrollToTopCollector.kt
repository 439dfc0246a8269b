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
        mainListState.scrollToItem(0)
        newGamesListState.scrollToItem(0)
        newAppsListState.scrollToItem(0)
        simListState.scrollToItem(0)

        // Scroll to top for each category list
        actionListState.scrollToItem(0)
        casualListState.scrollToItem(0)
        toolsListState.scrollToItem(0)
        smallGamesListState.scrollToItem(0)
    }
}
