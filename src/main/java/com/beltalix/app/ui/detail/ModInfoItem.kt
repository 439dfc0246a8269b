/*
 * Wraps ModInfoSection for use inside a lazy list item, passing the app through unchanged.
 */
package com.beltalix.app.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.beltalix.app.data.model.App

@Composable
internal fun LazyItemScope.ModInfoItem(app: App) {
    ModInfoSection(app)
}
