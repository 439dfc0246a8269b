/*
 * Shows the kids-and-family apps as a titled horizontal row of standard app cards, passing the
 * tapped app's id to onAppClick.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.App

@Composable
internal fun LazyItemScope.KidsAppsSection(
    kidsApps: State<List<App>>,
    onAppClick: (String) -> Unit,
) {
    SectionTitle("For Kids & Family")
    // Each card's click lambda is remembered against onAppClick and the app, so it is rebuilt only
    // when either changes.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The state is read inside the row's content block, so a new list updates the row's items.
        val apps = kidsApps.value
        // Keys come from app.id and must be unique within this row, so duplicate ids in kidsApps
        // would throw.
        items(
            items = apps,
            key = { app -> "kids_${app.id}" },
        ) { app ->
            StandardAppCard(
                app = app,
                onClick = remember(onAppClick, app) { { onAppClick(app.id) } },
            )
        }
    }
}
