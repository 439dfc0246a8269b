/*
 * Backs a search screen by exposing results, popular keywords, saved query history and a loading
 * flag as read-only state flows. History is kept in private shared preferences as one pipe-joined
 * string. It is read synchronously at construction, and every change goes through saveHistory so
 * the flow and the stored copy stay in step. Each search call cancels the previous job, so only
 * the newest query can publish results. Keyword and search failures are printed and otherwise
 * ignored.
 */
package com.beltalix.app.ui.search

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltalix.app.data.model.App
import com.beltalix.app.data.model.SearchKeyword
import com.beltalix.app.data.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AppRepository()
    private val prefs = application.getSharedPreferences("search_history", Context.MODE_PRIVATE)

    private val _searchResults = MutableStateFlow<List<App>>(emptyList())
    val searchResults: StateFlow<List<App>> = _searchResults.asStateFlow()

    private val _popularKeywords = MutableStateFlow<List<SearchKeyword>>(emptyList())
    val popularKeywords: StateFlow<List<SearchKeyword>> = _popularKeywords.asStateFlow()

    private val _searchHistory = MutableStateFlow<List<String>>(emptyList())
    val searchHistory: StateFlow<List<String>> = _searchHistory.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Holds only the most recent search coroutine, so the next call can cancel it.
     */
    private var searchJob: Job? = null

    init {
        // History is read at once: read later, it would overwrite a query recorded meanwhile (one
        // submitted from home). The keywords load in their own background coroutine.
        loadHistory()
        loadPopularKeywords()
    }

    private fun loadPopularKeywords() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _popularKeywords.value = repository.getPopularKeywords(15)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadHistory() {
        val history = prefs.getString("history_list", "") ?: ""
        // This check leaves the list empty when nothing is stored, because splitting an empty
        // string would give one blank entry.
        if (history.isNotEmpty()) {
            _searchHistory.value = history.split("|")
        }
    }

    private fun saveHistory(history: List<String>) {
        // The flow updates at once; apply() writes to disk in the background, in call order (separate
        // coroutines could land an older list last).
        _searchHistory.value = history
        prefs.edit().putString("history_list", history.joinToString("|")).apply()
    }

    fun addToHistory(query: String) {
        if (query.isBlank()) return
        val current = _searchHistory.value.toMutableList()
        // Removing before inserting moves a repeated query to the front instead of duplicating it;
        // take(10) then keeps the ten newest, so an eleventh query drops the oldest.
        current.remove(query)
        current.add(0, query)
        saveHistory(current.take(10))
    }

    fun clearAllHistory() {
        saveHistory(emptyList())
    }

    fun removeFromHistory(query: String) {
        val current = _searchHistory.value.filter { it != query }
        saveHistory(current)
    }

    fun search(query: String, isManualSubmit: Boolean = false) {
        // Cancelling comes first so that a blank query also stops a pending search that could
        // otherwise overwrite the cleared results.
        searchJob?.cancel()
        
        if (isManualSubmit && query.isNotBlank()) {
            addToHistory(query)
        }

        if (query.isBlank()) {
            _searchResults.value = emptyList()
            _isLoading.value = false
            return
        }

        searchJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // 防抖：新的输入会取消上一次搜索
                delay(150)
                if (!isActive) return@launch

                _isLoading.value = true
                val result = try {
                    repository.searchApps(query, 1)
                } catch (e: Exception) {
                    // A cancelled job arriving here yields null without printing.
                    if (e !is CancellationException) e.printStackTrace()
                    null
                }
                // A job cancelled during the request must not replace results that a newer query
                // owns.
                if (result != null && isActive) {
                    _searchResults.value = result
                }
            } finally {
                // A cancelled job leaves the flag alone, because the newer job that cancelled it,
                // or the blank-query branch, now controls loading.
                if (isActive) _isLoading.value = false
            }
        }
    }
}
