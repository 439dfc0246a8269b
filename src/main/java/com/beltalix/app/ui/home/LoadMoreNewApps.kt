/*
 * Returns the given page of new items of type "apps" and does not store them in the view model.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

suspend fun HomeViewModel.loadMoreNewApps(page: Int): List<App> =
    repository.getNewApps(type = "apps", page = page)
