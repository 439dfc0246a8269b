/*
 * Wraps a recommended app as a no-argument callback passing its id to onAppClick.
 */
package com.beltalix.app.ui.detail

import com.beltalix.app.data.model.App

private class RecommendedAppClick(
    private val onAppClick: (String) -> Unit,
    private val recommendedApp: App,
) : () -> Unit {
    override fun invoke() {
        onAppClick(recommendedApp.id)
    }
}
