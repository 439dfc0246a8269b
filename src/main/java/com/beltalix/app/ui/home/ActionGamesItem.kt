/*
 * Shows a section title over a horizontal lazy row of wide app cards read from a State list, and
 * appends one trailing item when there are ten or more games. The caller owns the row's scroll
 * state.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.beltalix.app.data.model.App

@Composable
internal fun LazyItemScope.ActionGamesItem(
    actionListState: LazyListState,
    actionGames: State<List<App>>,
    onAppClick: (String) -> Unit
) {
    SectionTitle("Action Games")
    LazyRow(
        state = actionListState,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        val games = actionGames.value
        // Keys come from each app's id, so ids must be unique within the list.
        items(
            games.size,
            ItemKey({ it.id }, games),
            ItemContentType(NoContentType(), games)
        ) { index ->
            val app = games[index]
            // Remembered per onAppClick and app, so the click handler stays the same instance
            // across recompositions.
            WideAppCard(app, remember(onAppClick, app) { WideAppClick(onAppClick, app) })
        }
        // Trailing item once the row holds at least ten games.
        if (actionGames.value.size >= 10) {
            item(content = ComposableSingletonsHomeScreen.actionGamesViewAll)
        }
    }
}
