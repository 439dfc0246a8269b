package com.beltalix.app.ui.category

/**
 * Returns null for every item, so all chips share one content type.
 */
object ListDefaultContentTypeLambda : (String) -> Nothing? {
    override fun invoke(item: String): Nothing? = null
}
