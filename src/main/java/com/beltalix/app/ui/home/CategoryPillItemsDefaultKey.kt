package com.beltalix.app.ui.home

/**
 * Returns null for every item, so no item gets its own key.
 */
object CategoryPillItemsDefaultKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
