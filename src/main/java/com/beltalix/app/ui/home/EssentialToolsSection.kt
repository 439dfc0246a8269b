/*
 * Shows the "Essential Tools" block of a lazy list item: a title over a horizontal row of icon
 * cards, one per app, each reporting only its app id to onAppClick. The scroll position lives in
 * the LazyListState passed in, so the caller owns it rather than this section.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.App

internal class EssentialToolsSection(
    private val toolsListState: LazyListState,
    private val toolsApps: State<List<App>>,
    private val onAppClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionTitle("Essential Tools")
        LazyRow(
            state = toolsListState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Reading toolsApps.value here subscribes the row to the State, so assigning a new
            // list refreshes it; app ids must be unique, since LazyRow rejects duplicate keys.
            toolsApps.value.let { list ->
                items(list, key = { it.id }) { app ->
                    FeaturedIconCard(app = app, onClick = { onAppClick(app.id) })
                }
                // "More" tile only when there are at least 10 tool apps
                if (list.size >= 10) {
                    item { MoreTile() }
                }
            }
        }
    }
}
