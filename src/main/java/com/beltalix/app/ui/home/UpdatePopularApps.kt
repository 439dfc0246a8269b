/*
 * Suspends to fetch the repository's popular "apps" list into _popularApps.
 */
package com.beltalix.app.ui.home

suspend fun HomeViewModel.updatePopularApps() {
    _popularApps.value = repository.getPopularApps("apps")
}
