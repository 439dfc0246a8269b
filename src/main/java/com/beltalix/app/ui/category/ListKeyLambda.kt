/*
 * Maps a list index to the key of that category string.
 */
package com.beltalix.app.ui.category

class ListKeyLambda(private val key: (String) -> Any, private val items: List<String>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
