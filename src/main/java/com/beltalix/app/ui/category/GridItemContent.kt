/*
 * Renders one grid cell by looking up the app at the index and showing its card with a click
 * callback bound to that app.
 */
package com.beltalix.app.ui.category

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.beltalix.app.data.model.App
import androidx.compose.runtime.remember

class GridItemContent(
    private val items: List<App>,
    private val onAppClick: (String) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val app = items[index]
        // Keyed on both handler and app, so the cached callback is rebuilt only when either one
        // changes.
        val onClick = remember(onAppClick, app) {
            AppClickAction(onAppClick, app)
        }
        CategoryGridCard(app, onClick)
    }
}
