/*
 * Maps a list index to the content type of that category string.
 */
package com.beltalix.app.ui.category

class ListContentTypeLambda(private val contentType: (String) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
