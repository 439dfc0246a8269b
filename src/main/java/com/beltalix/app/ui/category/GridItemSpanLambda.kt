package com.beltalix.app.ui.category

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.beltalix.app.data.model.App

class GridItemSpanLambda(private val span: Function2<LazyGridItemSpanScope, App, GridItemSpan>, private val items: List<App>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(p0: LazyGridItemSpanScope, p1: Int): GridItemSpan {
        // Span is decided from the App, not its index, so reordering items keeps each span with
        // its app.
        return span(p0, items.get(p1))
    }
}
