/*
 * Renders a titled horizontal row of small games inside a lazy list item, reading the games from
 * Compose State and forwarding clicks by app id. The keys, content types and entry bodies are
 * index-based helpers bound to one list snapshot, so they agree on indices. A WideSeeAllCard
 * trails the row once there are ten or more games.
 */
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

internal class SmallGamesSection(
    private val smallGamesListState: LazyListState,
    private val smallGames: State<List<App>>,
    private val onAppClick: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        SectionTitle(
            title = "Small Size Games (Under 100MB)"
        )
        LazyRow(
            state = smallGamesListState,
            contentPadding = PaddingValues(
                horizontal = 20.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(
                space = 16.dp
            )
        ) {
            // Read once so that the count and every helper below index the same list.
            val list = smallGames.value
            // Each key is "small_" plus the app id, so id "a" gives "small_a". Every entry's
            // content type is null.
            items(
                count = list.size,
                key = SmallGamesKey(
                    key = { "small_" + it.id },
                    items = list
                ),
                contentType = SmallGamesContentType(
                    contentType = SmallGamesNullContentType,
                    items = list
                )
            ) { idx ->
                SmallGamesItemContent(
                    items = list,
                    onAppClick = onAppClick
                )(this, idx)
            }
            // The threshold is inclusive: 10 games add the trailing card, 9 do not.
            if (smallGames.value.size >= 10) {
                item {
                    WideSeeAllCard()
                }
            }
        }
    }
}
