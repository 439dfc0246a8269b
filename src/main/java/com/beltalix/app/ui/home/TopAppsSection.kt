/*
 * Lays out the Top Apps row: a title over a horizontally scrolling list of chart cards built from
 * the popular-apps State.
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

internal class TopAppsSection(
    private val popularApps: State<List<App>>,
    private val onAppClick: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionTitle("Top Apps")
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Read inside the row's content lambda, so items come from the State's value when that
            // lambda runs.
            val list = popularApps.value
            // Items are keyed by app id, so ids in popularApps must be unique.
            items(list, key = { it.id }) { app ->
                TopChartCard(
                    app = app,
                    onClick = { onAppClick(app.id) }
                )
            }
        }
    }
}
