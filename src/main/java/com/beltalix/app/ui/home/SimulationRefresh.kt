/*
 * Refreshes simulation-category paging by giving simulationPagingManager a lambda that fetches
 * each page by slug.
 */
package com.beltalix.app.ui.home

internal suspend fun HomeViewModel.refreshSimulation() =
    simulationPagingManager.refresh { page ->
        repository.getAppsByCategory(slug = "simulation", page = page)
    }
