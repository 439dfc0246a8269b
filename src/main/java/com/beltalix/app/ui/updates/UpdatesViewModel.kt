/*
 * Keeps two paged lists of updated items, one for "games" and one for "apps", fetched from the
 * repository and exposed as read-only StateFlows. Construction fetches both first pages in
 * parallel and then clears the initial-loading flag. refreshAll resets both page counters and
 * last-page flags, refetches the first pages and then signals refreshTrigger. loadNextPage appends
 * one page of one type. Every load goes through fetchUpdatedContent, which reads and advances the
 * shared counters and flags, so the busy flags keep a page load from running beside another load.
 */
package com.beltalix.app.ui.updates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beltalix.app.data.model.App
import com.beltalix.app.data.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

class UpdatesViewModel(private val repository: AppRepository = AppRepository()) : ViewModel() {
    private val _updatedGames = MutableStateFlow<List<App>>(emptyList())
    val updatedGames: StateFlow<List<App>> = _updatedGames
    
    private val _updatedApps = MutableStateFlow<List<App>>(emptyList())
    val updatedApps: StateFlow<List<App>> = _updatedApps
    
    private val _isInitiallyLoading = MutableStateFlow(true)
    val isInitiallyLoading: StateFlow<Boolean> = _isInitiallyLoading

    private val _isPaginating = MutableStateFlow(false)
    val isPaginating: StateFlow<Boolean> = _isPaginating

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    /**
     * Created with no replay or buffer, so a collector that is not subscribed when the signal is
     * emitted never receives it.
     */
    private val _refreshTrigger = MutableSharedFlow<Unit>()
    val refreshTrigger: SharedFlow<Unit> = _refreshTrigger.asSharedFlow()
    
    /**
     * Next page number to request for each type; it advances only after a non-empty page.
     */
    private var gamesPage = 1
    private var appsPage = 1
    /**
     * Once set, this stops all further requests for that type until refreshAll clears it.
     */
    private var isGamesLastPage = false
    private var isAppsLastPage = false
    /**
     * Holds the most recent page-load job so that a refresh can wait for it.
     */
    private var pageJob: Job? = null

    init {
        loadInitialData()
    }

    private fun loadInitialData() {
        viewModelScope.launch(Dispatchers.IO) {
            // Both types load at the same time. Failures are caught inside the fetch, so joinAll
            // still returns and the loading flag is still cleared.
            listOf(
                launch { fetchUpdatedContent("games", true) },
                launch { fetchUpdatedContent("apps", true) }
            ).joinAll()
            
            _isInitiallyLoading.value = false
        }
    }

    fun refreshAll() {
        // Raised before the launch, so no page load starts after this call; one already running
        // is waited for, so its page cannot land on the refreshed lists.
        _isRefreshing.value = true
        // This captures the job that is running when refreshAll is called, not one started later.
        val pendingPage = pageJob
        viewModelScope.launch(Dispatchers.IO) {
            pendingPage?.join()
            
            gamesPage = 1
            appsPage = 1
            isGamesLastPage = false
            isAppsLastPage = false
            
            listOf(
                launch { fetchUpdatedContent("games", true) },
                launch { fetchUpdatedContent("apps", true) }
            ).joinAll()
            
            _isRefreshing.value = false
            // Emitted only after both lists and the refreshing flag are updated, so a collector
            // sees the new data.
            _refreshTrigger.emit(Unit)
        }
    }
 
    fun loadNextPage(type: String) {
        // Rejects a call while any load runs, so two fetches never share the same page counter;
        // the flag is raised before the launch, so a second call right after this one is rejected.
        if (_isInitiallyLoading.value || _isPaginating.value || _isRefreshing.value) return 
        
        _isPaginating.value = true
        pageJob = viewModelScope.launch(Dispatchers.IO) {
            fetchUpdatedContent(type, false)
            // Fetch errors are caught inside the call, so this line still runs after a failed
            // page.
            _isPaginating.value = false
        }
    }
 
    // A page with fewer than 20 items is treated as the last one.
    private suspend fun fetchUpdatedContent(type: String, isInitial: Boolean) {
        try {
            // Any type other than "games" or "apps" does nothing.
            when (type) {
                "games" -> {
                    if (isGamesLastPage) return
                    val newItems = repository.getUpdatedApps("games", gamesPage)
                    if (newItems.isNotEmpty()) {
                        // For example, with gamesPage at 2 and 20 items returned, the items are
                        // appended and the counter moves to 3.
                        _updatedGames.value = if (isInitial) newItems else _updatedGames.value + newItems
                        gamesPage++
                    } else {
                        // An empty first page leaves nothing of the old list after a refresh
                        if (isInitial) _updatedGames.value = newItems
                        isGamesLastPage = true
                    }
                    // For example, 7 items are appended and the counter advances, but this flag is
                    // then set, so the next call returns early.
                    if (newItems.size < 20) isGamesLastPage = true
                }
                "apps" -> {
                    if (isAppsLastPage) return
                    val newItems = repository.getUpdatedApps("apps", appsPage)
                    if (newItems.isNotEmpty()) {
                        _updatedApps.value = if (isInitial) newItems else _updatedApps.value + newItems
                        appsPage++
                    } else {
                        if (isInitial) _updatedApps.value = newItems
                        isAppsLastPage = true
                    }
                    if (newItems.size < 20) isAppsLastPage = true
                }
            }
        } catch (e: Exception) {
            // The lists, counters and flags keep their old values, so the next call asks for the
            // same page again.
            e.printStackTrace()
        }
    }
}
