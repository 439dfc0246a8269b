package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

/**
 * Maps a position to its item's content type; index must be in range.
 */
internal class ItemContentType(private val contentType: Function1<App, Any?>, private val items: List<App>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
