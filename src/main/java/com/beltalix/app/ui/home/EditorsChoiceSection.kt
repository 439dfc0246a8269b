/*
 * Shows a titled horizontal row of editor's-choice app cards, reporting a tap upward as only the
 * app's id.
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

internal class EditorsChoiceSection(
    private val editorsChoice: State<List<App>>,
    private val onAppClick: (String) -> Unit
) {
    /**
     * Being a LazyItemScope extension, it runs only inside an enclosing lazy list's item.
     */
    @Composable
    fun LazyItemScope.Content() {
        SectionTitle("Editor's Choice")
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            val list = editorsChoice.value
            // Id keys keep each card bound to its app as the list changes; duplicate ids would
            // give duplicate keys, which lazy lists reject.
            items(list, key = { it.id }) { app ->
                StandardAppCard(
                    app = app,
                    onClick = { onAppClick(app.id) }
                )
            }
        }
    }
}
