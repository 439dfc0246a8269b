/*
 * Fetches the featured list with no page and overwrites the previous featured value.
 */
package com.beltalix.app.ui.home

suspend fun HomeViewModel.refreshFeaturedApps() {
        _featuredApps.value = repository.getFeaturedApps()
    }
