/*
 * Wraps one app's click as a no-argument callback that passes that app's id to onAppClick.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

/** Card 点击处理 */
private class SectionAppClick(
    private val onAppClick: (String) -> Unit,
    private val app: App
) : () -> Unit {
    override fun invoke() = onAppClick(app.id)
}
