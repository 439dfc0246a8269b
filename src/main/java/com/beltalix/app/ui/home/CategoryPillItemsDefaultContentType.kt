package com.beltalix.app.ui.home

/**
 * Returns null for every item, so all pills share one content type.
 */
object CategoryPillItemsDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
