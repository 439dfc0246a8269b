/*
 * Click handler object that, when invoked, calls onAppClick with the bound app's id.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

internal class WideAppClick(
    private val onAppClick: (String) -> Unit,
    private val app: App
) : () -> Unit {
    override fun invoke() {
        onAppClick(app.id)
    }
}
