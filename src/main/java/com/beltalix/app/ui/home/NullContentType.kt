/*
 * Returns null for every item, so all cards share a single content type.
 */
package com.beltalix.app.ui.home

internal object NullContentType: (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
