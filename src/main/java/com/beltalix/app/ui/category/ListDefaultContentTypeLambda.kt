package com.beltalix.app.ui.category

/**
 * Returns null for every item, so all chips share one content type.
 */
object ListDefaultContentTypeLambda : Function1<String, Nothing?> {
    override fun invoke(p0: String): Nothing? = null
}
