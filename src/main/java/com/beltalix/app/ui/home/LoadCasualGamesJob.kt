/*
 * Non-suspending wrapper that only forwards to loadMoreCasualGames, adding no logic of its own.
 */
package com.beltalix.app.ui.home

internal fun HomeViewModel.loadCasualGamesJob() { loadMoreCasualGames() }
