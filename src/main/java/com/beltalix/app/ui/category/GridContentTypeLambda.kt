/*
 * Maps a grid index to the content type of the app at that index.
 */
package com.beltalix.app.ui.category

import com.beltalix.app.data.model.App

class GridContentTypeLambda(private val contentType: (App) -> Any?, private val items: List<App>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
