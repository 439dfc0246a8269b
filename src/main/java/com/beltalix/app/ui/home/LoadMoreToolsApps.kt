/*
 * Returns the requested page of "tools" apps to the caller and updates no state.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

suspend fun HomeViewModel.loadMoreToolsApps(page: Int): List<App> =
    repository.getAppsByCategory("tools", page = page)
