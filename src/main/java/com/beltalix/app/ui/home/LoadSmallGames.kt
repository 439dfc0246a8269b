/*
 * Fetches the given page of small games from the repository.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

suspend fun HomeViewModel.loadSmallGames(page: Int): List<App> {
    return repository.getSmallGames(page)
}
