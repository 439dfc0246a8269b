package com.beltalix.app.data.paging

import com.beltalix.app.data.model.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the pages loaded so far of one list. Pages count from 1. initialLoad and refresh load page 1
 * and replace the items; loadMore appends the next page. Only one load runs at a time: a loadMore
 * that comes while another load runs is dropped, a refresh waits for it.
 */
class PagingManager(private val pageSize: Int) {
    private val _items = MutableStateFlow<List<App>>(emptyList())
    val items: StateFlow<List<App>> = _items.asStateFlow()

    private val mutex = Mutex()
    private var currentPage = 0
    private var hasMore = true

    suspend fun initialLoad(loader: suspend (page: Int, pageSize: Int) -> PagingResult) {
        refresh(loader)
    }

    suspend fun refresh(loader: suspend (page: Int, pageSize: Int) -> PagingResult) {
        mutex.withLock {
            val result = loader(1, pageSize)
            _items.value = result.items
            currentPage = 1
            hasMore = result.hasMore
        }
    }

    // Does nothing once a page has said hasMore = false, until the next refresh
    suspend fun loadMore(loader: suspend (page: Int, pageSize: Int) -> PagingResult) {
        if (!hasMore || !mutex.tryLock()) return
        try {
            if (!hasMore) return
            val result = loader(currentPage + 1, pageSize)
            _items.value = _items.value + result.items
            currentPage++
            hasMore = result.hasMore
        } finally {
            mutex.unlock()
        }
    }

    // List form: an empty page means there are no more pages
    suspend fun refresh(loader: suspend (page: Int) -> List<App>) {
        refresh { page, _ -> loader(page).let { PagingResult(it, hasMore = it.isNotEmpty()) } }
    }

    suspend fun loadMore(loader: suspend (page: Int) -> List<App>) {
        loadMore { page, _ -> loader(page).let { PagingResult(it, hasMore = it.isNotEmpty()) } }
    }
}
