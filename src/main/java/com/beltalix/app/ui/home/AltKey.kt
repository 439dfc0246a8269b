/*
 * Maps a list index to the key computed for that App.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

class AltKey(
    private val key: (App) -> Any,
    private val items: List<App>
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
