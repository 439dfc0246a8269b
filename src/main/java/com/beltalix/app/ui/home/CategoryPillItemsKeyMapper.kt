package com.beltalix.app.ui.home

// Maps a list index to the key of the item at that index
class CategoryPillItemsKeyMapper<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Looks up the item at this index; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
