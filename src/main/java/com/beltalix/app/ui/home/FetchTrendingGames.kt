/*
 * Reuses getPopularApps with argument "games" and stores the result in _trendingGames, not
 * _popularApps.
 */
package com.beltalix.app.ui.home

internal suspend fun HomeViewModel.fetchTrendingGames() { _trendingGames.value = repository.getPopularApps("games") }
