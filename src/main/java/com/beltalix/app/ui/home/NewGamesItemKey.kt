/*
 * Maps a row index to the key of items[index]; out-of-range indices throw.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

internal class NewGamesItemKey(private val key: (App) -> Any, private val items: List<App>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
