package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.App

/**
 * Shows the New Games heading, then a horizontal row of wide app cards built from newGames.
 */
internal class NewGamesItem(private val newGamesListState: LazyListState, private val newGames: State<List<App>>, private val onAppClick: (String) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The heading is shown even when the list is empty. The row then holds no cards and no
        // trailing item.
        SectionTitle("New Games")
        // The row has 20dp at each edge and 16dp between cards, so three cards take their widths
        // plus 40 + 32 = 72dp.
        LazyRow(
            state = newGamesListState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(space = 16.dp)
        ) {
            // The list itself is read from newGames.value inside the row block, so list updates
            // rebuild the items.
            val newGamesList: List<App> = newGames.value
            // The size, the keys and the cards all use the same newGamesList, so index stays
            // within its range.
            items(
                newGamesList.size,
                NewGamesItemKey({ it.id }, newGamesList),
                NewGamesContentType(NullContentType, newGamesList)
            ) { index ->
                NewGamesItemContent(newGamesList, onAppClick)(this, index)
            }
            // A trailing item is added once the row holds ten or more games
            if (newGames.value.size >= 10) {
                item(content = ComposableSingletonsHomeScreen.newGamesViewAll)
            }
        }
    }
}
