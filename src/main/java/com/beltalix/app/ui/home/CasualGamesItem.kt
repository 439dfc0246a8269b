/*
 * Shows the casual-games section inside a lazy list item: a title, then a horizontal row of wide
 * app cards, plus a trailing ViewAllCard once the list is long enough. The caller owns the scroll
 * state and the app list, and each card click passes the app id to onAppClick.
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

@Composable
internal fun LazyItemScope.CasualGamesItem(
    casualListState: LazyListState,
    casualGames: State<List<App>>,
    onAppClick: (String) -> Unit
) {
    SectionTitle("Casual Games")
    LazyRow(
        state = casualListState,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Each card is keyed by its app id, so scroll and item state follow the app rather than
        // its position; duplicate ids would make LazyRow throw.
        items(casualGames.value, key = { it.id }) { app ->
            WideAppCard(app = app, onClick = { onAppClick(app.id) })
        }
        // The check is inclusive: nine apps give nine cards, and ten give ten cards plus
        // ViewAllCard.
        if (casualGames.value.size >= 10) {
            item {
                ViewAllCard()
            }
        }
    }
}
