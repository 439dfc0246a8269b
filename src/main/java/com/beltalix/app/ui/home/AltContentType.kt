/*
 * Maps a list index to the content type of that App.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

class AltContentType(
    private val contentType: (App) -> Any?,
    private val items: List<App>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
