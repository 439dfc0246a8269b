/*
 * Key function that returns null for every item, assigning no explicit key.
 */
package com.beltalix.app.ui.home

object HomeItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
