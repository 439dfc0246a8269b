/*
 * Returns one page from the repository's small-games query, which takes a page but no category
 * string.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

suspend fun HomeViewModel.loadMoreSmallGames(page: Int): List<App> =
    repository.getSmallGames(page = page)
