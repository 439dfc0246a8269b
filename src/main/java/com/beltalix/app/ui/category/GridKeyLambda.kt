/*
 * Maps a grid index to the key of the app at that index.
 */
package com.beltalix.app.ui.category

import com.beltalix.app.data.model.App

class GridKeyLambda(private val key: (App) -> Any, private val items: List<App>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
