package com.beltalix.app.ui.home

// Maps a list index to the content type of the item at that index
class HomeItemsContentTypeMapper<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Looks up the item at this index; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
