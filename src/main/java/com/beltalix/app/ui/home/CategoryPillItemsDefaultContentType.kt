package com.beltalix.app.ui.home

/**
 * Returns null for every item, so all pills share one content type.
 */
object CategoryPillItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
