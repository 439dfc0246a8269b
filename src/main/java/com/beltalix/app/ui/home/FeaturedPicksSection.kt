/*
 * Shows the "Featured Picks" block of a lazy list item: a title over a horizontal row of icon
 * cards, one per app in featuredApps, each reporting the tapped app's id to onAppClick.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.App

internal class FeaturedPicksSection(
    private val featuredApps: State<List<App>>,
    private val onAppClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionTitle("Featured Picks")
        // No LazyListState is passed here, unlike the tools row, so LazyRow creates its own
        // default one.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Items are keyed by app id, so every id in the list must be unique or LazyRow fails.
            featuredApps.value.let { list ->
                items(list, key = { it.id }) { app ->
                    FeaturedIconCard(app = app, onClick = { onAppClick(app.id) })
                }
            }
        }
    }
}
