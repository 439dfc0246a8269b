package com.beltalix.app.ui.category

class ListKeyLambda(private val key: Function1<String, Any>, private val items: List<String>) : Function1<Int, Any> {
    /**
     * Maps a list index to the caller's key; an out-of-range index throws.
     */
    override fun invoke(p0: Int): Any = key(items.get(p0))
}
