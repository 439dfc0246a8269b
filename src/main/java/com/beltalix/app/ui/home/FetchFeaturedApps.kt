/*
 * Suspends until the repository returns featured apps, then replaces _featuredApps's value with
 * it.
 */
package com.beltalix.app.ui.home

internal suspend fun HomeViewModel.fetchFeaturedApps() { _featuredApps.value = repository.getFeaturedApps() }
