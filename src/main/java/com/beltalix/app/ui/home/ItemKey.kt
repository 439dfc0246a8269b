/*
 * Maps a list index to its App's key, so the index must lie within the list.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

internal class ItemKey(private val key: (App) -> Any, private val items: List<App>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
