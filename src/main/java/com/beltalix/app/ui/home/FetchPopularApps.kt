/*
 * Calls getPopularApps with argument "apps" and overwrites _popularApps with the result.
 */
package com.beltalix.app.ui.home

internal suspend fun HomeViewModel.fetchPopularApps() { _popularApps.value = repository.getPopularApps("apps") }
