/*
 * Refreshes action-category paging by giving actionPagingManager a lambda that fetches each page
 * by slug.
 */
package com.beltalix.app.ui.home

internal suspend fun HomeViewModel.refreshAction() =
    actionPagingManager.refresh { page ->
        repository.getAppsByCategory(slug = "action", page = page)
    }
