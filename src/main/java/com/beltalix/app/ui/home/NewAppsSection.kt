/*
 * Renders a titled horizontal row of new apps inside a lazy list item, reading the apps from
 * Compose State and forwarding clicks by app id. Each entry is drawn by NewAppsItemContent and
 * keyed by its app id, and a WideSeeAllCard is appended once the list holds ten or more apps.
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

internal class NewAppsSection(
    private val newAppsListState: LazyListState,
    private val newApps: State<List<App>>,
    private val onAppClick: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        SectionTitle(
            title = "New Apps"
        )
        LazyRow(
            state = newAppsListState,
            contentPadding = PaddingValues(
                horizontal = 20.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(
                space = 16.dp
            )
        ) {
            // Read once so the count, the key lambda and the item bodies all index the same
            // snapshot of the list.
            val list = newApps.value
            items(
                count = list.size,
                key = { idx: Int -> list[idx].id },
                contentType = { null }
            ) { idx ->
                NewAppsItemContent(
                    items = list,
                    onAppClick = onAppClick
                )(this, idx)
            }
            // The threshold is inclusive: with 10 apps the extra card appears, with 9 it does not.
            if (newApps.value.size >= 10) {
                item {
                    WideSeeAllCard()
                }
            }
        }
    }
}
