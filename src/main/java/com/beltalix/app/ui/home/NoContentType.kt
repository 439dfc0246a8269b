package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

/**
 * Returns null for every app, so all cards share one type.
 */
internal class NoContentType : Function1<App, Nothing?> {
    override fun invoke(it: App): Nothing? = null
}
