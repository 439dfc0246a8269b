/*
 * Looks up items[index] and passes it to contentType, so an index past items.size throws.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

internal class NewGamesContentType(private val contentType: (App) -> Any?, private val items: List<App>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
