/*
 * Non-suspending wrapper that only forwards to loadMoreSimulationGames, adding no logic of its
 * own.
 */
package com.beltalix.app.ui.home

internal fun HomeViewModel.loadSimulationGamesJob() { loadMoreSimulationGames() }
