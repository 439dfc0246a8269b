/*
 * Fetches the given page of casual-category apps from the repository.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

suspend fun HomeViewModel.loadCasualGames(page: Int): List<App> {
    return repository.getAppsByCategory("casual", page)
}
