package com.beltalix.app.ui.category

class ListContentTypeLambda(private val contentType: Function1<String, Any?>, private val items: List<String>) : Function1<Int, Any?> {
    /**
     * Finds the item at this index, then asks contentType; a null result passes through.
     */
    override fun invoke(p0: Int): Any? = contentType(items.get(p0))
}
