package com.beltalix.app.ui.category

/**
 * Returns null for every item, so no explicit key is given.
 */
object ListDefaultKeyLambda : Function1<String, Nothing?> {
    override fun invoke(p0: String): Nothing? = null
}
