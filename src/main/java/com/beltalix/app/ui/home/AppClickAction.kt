/*
 * Zero-argument callback that passes the captured app's id to onAppClick when invoked.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

internal class AppClickAction(
    private val onAppClick: (String) -> Unit,
    private val app: App
) : () -> Unit {
    override fun invoke() {
        onAppClick(app.id)
    }
}
