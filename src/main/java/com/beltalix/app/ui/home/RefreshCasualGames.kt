/*
 * Launches a viewModelScope coroutine that refreshes the casual paging manager, using
 * loadCasualGames for pages.
 */
package com.beltalix.app.ui.home

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun HomeViewModel.refreshCasualGames() {
    viewModelScope.launch {
        casualPagingManager.refresh(this@refreshCasualGames::loadCasualGames)
    }
}
