package com.beltalix.app.ui.category

import com.beltalix.app.data.model.App

class GridContentTypeLambda(private val contentType: Function1<App, Any?>, private val items: List<App>) : Function1<Int, Any?> {
    /**
     * Content type comes from the App at this index; null is allowed.
     */
    override fun invoke(p0: Int): Any? = contentType(items.get(p0))
}
