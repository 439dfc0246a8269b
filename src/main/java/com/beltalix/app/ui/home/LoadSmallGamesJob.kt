/*
 * Non-suspending wrapper that only forwards to loadMoreSmallGames, adding no logic of its own.
 */
package com.beltalix.app.ui.home

internal fun HomeViewModel.loadSmallGamesJob() { loadMoreSmallGames() }
