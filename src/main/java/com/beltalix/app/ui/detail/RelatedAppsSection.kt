/*
 * Draws a related-games block inside one lazy list item: a heading, then a horizontal row of
 * RelatedAppCard entries. The row's contents come from the relatedApps State, and its scroll
 * position lives in relatedListState, which the caller owns. Tapping a card passes that app's id
 * to onAppClick.
 */
package com.beltalix.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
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

internal class RelatedAppsSection(
    private val app: App,
    private val relatedListState: LazyListState,
    private val relatedApps: State<List<App>>,
    private val onAppClick: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(20.dp))
        // A null subCategory falls back to the word Related, giving "More Related Games".
        Text(
            "More ${app.subCategory ?: "Related"} Games",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = textDark,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Spacer(Modifier.height(8.dp))
        LazyRow(
            state = relatedListState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val list = relatedApps.value
            // Keying by id keeps each card's state with its app when the list changes order;
            // duplicate ids make LazyRow throw.
            items(list, key = { it.id }) { relatedApp ->
                RelatedAppCard(relatedApp) { onAppClick(relatedApp.id) }
            }
        }
    }
}
