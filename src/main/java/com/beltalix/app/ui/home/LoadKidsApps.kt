/*
 * Replaces the kids list with page 1 of the "kids" category each time it runs.
 */
package com.beltalix.app.ui.home

suspend fun HomeViewModel.loadKidsApps() {
        _kidsApps.value = repository.getAppsByCategory("kids", page = 1)
    }
