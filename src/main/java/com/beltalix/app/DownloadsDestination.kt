/*
 * Supplies the composable content for the downloads destination. It hands the DownloadsViewModel
 * given at construction to DownloadsScreen and turns an app tap into navigation to
 * "detail/<appId>".
 */
package com.beltalix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltalix.app.ui.downloads.DownloadsScreen
import com.beltalix.app.ui.downloads.DownloadsViewModel

// Content of the downloads destination.
internal class DownloadsDestination(private val downloadsViewModel: DownloadsViewModel, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The navigate call has no popUpTo, so each tap pushes a detail entry above this screen
        // and back returns to the downloads list.
        DownloadsScreen(downloadsViewModel = downloadsViewModel, onAppClick = { appId ->
            navController.navigate("detail/$appId")
        })
    }
}
