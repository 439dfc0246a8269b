/*
 * Maps a list index to the content type contentType gives that item.
 */
package com.beltalix.app.ui.detail

import com.beltalix.app.data.model.App

private class RecommendedItemType(
    private val contentType: (App) -> Any?,
    private val items: List<App>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
