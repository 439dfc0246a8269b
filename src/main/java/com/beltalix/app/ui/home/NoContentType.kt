/*
 * Gives every App a null content type, whatever its fields.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

internal class NoContentType : (App) -> Nothing? {
    override fun invoke(app: App): Nothing? = null
}
