/*
 * Acts as the item content of a lazy list: the list passes an index, the App at that index is
 * drawn as a WideAppCard, and its click is a remembered NewAppsAppClick.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.beltalix.app.data.model.App

/**
 * Draws one WideAppCard per index; a click passes that app's id to onAppClick.
 */
class NewAppsItemContent(
    private val items: List<App>,
    private val onAppClick: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        idx: Int
    ) {
        // An index outside items throws, so the list's item count must match items.size.
        val app = items[idx]
        WideAppCard(
            app = app,
            onClick = remember(onAppClick, app) { NewAppsAppClick(onAppClick, app) }
        )
    }
}
