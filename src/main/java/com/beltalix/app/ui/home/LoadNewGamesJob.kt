/*
 * Non-suspending wrapper that only forwards to loadMoreNewGames, adding no logic of its own.
 */
package com.beltalix.app.ui.home

internal fun HomeViewModel.loadNewGamesJob() { loadMoreNewGames() }
