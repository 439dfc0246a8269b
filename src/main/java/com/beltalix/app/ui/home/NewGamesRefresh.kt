package com.beltalix.app.ui.home

/**
 * Games and apps share getNewApps; only the category string tells them apart.
 */
internal suspend fun HomeViewModel.refreshNewGames() =
    newGamesPagingManager.refresh { page ->
        repository.getNewApps(category = "games", page = page)
    }
