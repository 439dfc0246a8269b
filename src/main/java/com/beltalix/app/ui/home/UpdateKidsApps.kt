package com.beltalix.app.ui.home

/**
 * If the repository call throws, _kidsApps keeps its previous list.
 */
suspend fun HomeViewModel.updateKidsApps() {
    // Only the first page of kids apps is shown on the home screen
    _kidsApps.value = repository.getAppsByCategory("kids", 1)
}
