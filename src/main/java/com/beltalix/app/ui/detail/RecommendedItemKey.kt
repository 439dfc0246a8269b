/*
 * Maps a list index to a key by applying key to that item.
 */
package com.beltalix.app.ui.detail

import com.beltalix.app.data.model.App

private class RecommendedItemKey(
    private val key: (App) -> Any,
    private val items: List<App>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
