/*
 * Click callback that passes the bound App's id to onAppClick.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

class NewAppsAppClick(
    private val onAppClick: (String) -> Unit,
    private val app: App
) : () -> Unit {
    override fun invoke() {
        onAppClick(app.id)
    }
}
