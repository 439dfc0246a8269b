/*
 * Refreshes new-apps paging by giving newAppsPagingManager a lambda that fetches type "apps" per
 * page.
 */
package com.beltalix.app.ui.home

internal suspend fun HomeViewModel.refreshNewApps() =
    newAppsPagingManager.refresh { page ->
        repository.getNewApps(type = "apps", page = page)
    }
