package com.beltalix.app.ui.category

import com.beltalix.app.data.model.App

/**
 * Yields null for every app, so no explicit key is set.
 */
object GridDefaultKeyLambda : Function1<App, Nothing?> {
    override fun invoke(p0: App): Nothing? = null
}
