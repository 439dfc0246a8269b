/*
 * Non-suspending wrapper that only forwards to loadMoreNewApps, adding no logic of its own.
 */
package com.beltalix.app.ui.home

internal fun HomeViewModel.loadNewAppsJob() { loadMoreNewApps() }
