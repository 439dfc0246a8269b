/*
 * Fetches the given page of tools-category apps from the repository.
 */
package com.beltalix.app.ui.home

import com.beltalix.app.data.model.App

suspend fun HomeViewModel.loadToolsApps(page: Int): List<App> {
    return repository.getAppsByCategory("tools", page)
}
