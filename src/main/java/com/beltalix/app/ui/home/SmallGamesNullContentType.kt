/*
 * Returns null as the content type for any App, even null.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

object SmallGamesNullContentType : (App?) -> Nothing? {
    override fun invoke(item: App?): Nothing? {
        return null
    }
}
