package com.beltalix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.beltalix.app.data.model.App

/**
 * Draws one wide card for items[index]. The index must be below items.size, or the lookup throws.
 */
internal class NewGamesItemContent(private val items: List<App>, private val onAppClick: (String) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val app: App = items[index]
        // The click lambda is rebuilt only for a new callback or a different App instance.
        val onClick: () -> Unit = remember(onAppClick, app) {
            // The lambda captures app, so a click reports this item's id.
            { onAppClick(app.id) }
        }
        WideAppCard(app, onClick)
    }
}
