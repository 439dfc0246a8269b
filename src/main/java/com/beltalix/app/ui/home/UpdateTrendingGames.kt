/*
 * Suspends to fetch the repository's popular "games" list into _trendingGames.
 */
package com.beltalix.app.ui.home

suspend fun HomeViewModel.updateTrendingGames() {
    _trendingGames.value = repository.getPopularApps("games")
}
