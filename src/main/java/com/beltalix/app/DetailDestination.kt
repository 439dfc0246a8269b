package com.beltalix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltalix.app.ui.detail.DetailScreen
import com.beltalix.app.ui.downloads.DownloadsViewModel

// Content of the app detail destination.
internal class DetailDestination(private val navController: NavHostController, private val downloadsViewModel: DownloadsViewModel) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing "appId" argument becomes an empty id rather than throwing.
        val appId = backStackEntry.arguments?.getString("appId") ?: ""
        // Related-app taps pop back to home (home itself stays), so back from a related app lands
        // on home and repeated taps never grow the stack.
        DetailScreen(appId = appId, onBack = {
            navController.popBackStack()
        }, onMyDownloads = {
            navController.navigate("downloads")
        }, onAppClick = { clickedAppId ->
            // User tapped a "Related Apps" item — open its detail page.
            navController.navigate("detail/$clickedAppId") {
                // Clear everything above home before opening the related app
                popUpTo("home")
            }
        }, downloadsViewModel = downloadsViewModel)
    }
}
