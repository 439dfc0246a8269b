package com.beltalix.app.ui.category

import com.beltalix.app.data.model.App

/**
 * Yields null for every app, so all cells share one content type.
 */
object GridDefaultContentTypeLambda : (App) -> Nothing? {
    override fun invoke(app: App): Nothing? = null
}
