package com.beltalix.app.data.paging

import com.beltalix.app.data.model.App

/**
 * One loaded page; hasMore = false tells the PagingManager to ask for no further pages.
 */
data class PagingResult(
    val items: List<App>,
    val hasMore: Boolean
)
