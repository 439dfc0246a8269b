package com.beltalix.app.ui.detail

import com.beltalix.app.data.model.App

// Recommended items carry no content type.
private object RecommendedNullContentType : (App) -> Any? {
    /**
     * A null type lets all recommended items share one reuse pool.
     */
    override fun invoke(app: App): Nothing? {
        return null
    }
}
