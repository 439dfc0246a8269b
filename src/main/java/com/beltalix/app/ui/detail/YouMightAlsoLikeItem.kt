/*
 * Renders a "You Might Also Like" block on the detail page: a spaced heading followed by a
 * horizontally scrolling row of RelatedAppCard entries drawn from a State list, each passing its
 * app id to onAppClick when tapped.
 */
package com.beltalix.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltalix.app.data.model.App

internal class YouMightAlsoLikeItem(
    private val recommendedApps: State<List<App>>,
    private val onAppClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The heading and the row both use a 16.dp horizontal inset, so the first card lines up
        // with the start of the title text.
        Spacer(Modifier.height(20.dp))
        Text(
            text = "You Might Also Like",
            style = MaterialTheme.typography.titleSmall,
            color = textDark,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Spacer(Modifier.height(8.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Reading recommendedApps.value here recomposes the row whenever the list changes; an
            // empty list still leaves the heading and spacers above an empty row.
            items(recommendedApps.value) { app ->
                RelatedAppCard(app) { onAppClick(app.id) }
            }
        }
    }
}
