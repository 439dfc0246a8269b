/*
 * Non-suspending wrapper that only forwards to loadMoreActionGames, adding no logic of its own.
 */
package com.beltalix.app.ui.home

internal fun HomeViewModel.loadActionGamesJob() { loadMoreActionGames() }
