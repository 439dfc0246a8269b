/*
 * Turns a per-App content-type function into an index lookup over the given list.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

internal class ItemContentType(private val contentType: (App) -> Any?, private val items: List<App>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
