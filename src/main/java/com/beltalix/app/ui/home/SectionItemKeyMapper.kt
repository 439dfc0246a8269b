/*
 * Maps a list index to the key of the app at that index; an index outside the list throws.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

/** item 的 key 计算 */
private class SectionItemKeyMapper(
    private val key: (App) -> String,
    private val items: List<App>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
