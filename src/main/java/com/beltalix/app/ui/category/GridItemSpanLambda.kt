/*
 * Turns a span function that takes an app into one that takes an index, because the lazy grid asks
 * for spans by position.
 */
package com.beltalix.app.ui.category

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.beltalix.app.data.model.App

class GridItemSpanLambda(private val span: (LazyGridItemSpanScope, App) -> GridItemSpan, private val items: List<App>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside the list throws here.
        return span(scope, items[index])
    }
}
