package com.beltalix.app.ui.category

import com.beltalix.app.data.model.App

class GridKeyLambda(private val key: Function1<App, Any>, private val items: List<App>) : Function1<Int, Any> {
    /**
     * Turns an index into the caller's key; an index outside items throws.
     */
    override fun invoke(p0: Int): Any = key(items.get(p0))
}
