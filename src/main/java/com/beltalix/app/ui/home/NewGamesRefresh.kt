package com.beltalix.app.ui.home

/**
 * Games and apps share getNewApps; only the type string tells them apart.
 */
internal suspend fun HomeViewModel.refreshNewGames() =
    newGamesPagingManager.refresh { page ->
        repository.getNewApps(type = "games", page = page)
    }
