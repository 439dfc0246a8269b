/*
 * Shows a section title over a horizontal lazy row of trending banner cards from a State list,
 * keyed by app id. Unlike the action games row, it takes no caller-supplied scroll state and adds
 * no trailing item.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.beltalix.app.data.model.App

@Composable
internal fun LazyItemScope.TrendingNowItem(
    trendingGames: State<List<App>>,
    onAppClick: (String) -> Unit
) {
    SectionTitle("Trending Now")
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        val games = trendingGames.value
        items(
            games.size,
            ItemKey({ it.id }, games),
            ItemContentType(NoContentType(), games)
        ) { index ->
            val app = games[index]
            // A click reports only the app's id to onAppClick.
            TrendingBannerCard(app) { onAppClick(app.id) }
        }
    }
}
