/*
 * Non-suspending wrapper that only forwards to loadMoreToolsApps, adding no logic of its own.
 */
package com.beltalix.app.ui.home

internal fun HomeViewModel.loadToolsAppsJob() { loadMoreToolsApps() }
