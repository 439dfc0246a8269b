/*
 * Click callback that passes the bound app's id to the supplied handler.
 */
package com.beltalix.app.ui.category

import com.beltalix.app.data.model.App

internal class AppClickAction(private val onAppClick: (String) -> Unit, private val app: App) : () -> Unit {
    override fun invoke() {
        onAppClick(app.id)
    }
}
