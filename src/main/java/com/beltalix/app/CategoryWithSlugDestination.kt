/*
 * Supplies the composable content for a category destination. It reads the "categorySlug" route
 * argument, passes it to CategoryScreen, pops the back stack on back, and pushes "detail/<appId>"
 * when an app is tapped.
 */
package com.beltalix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltalix.app.ui.category.CategoryScreen

// Content of the category destination; falls back to all categories without a slug.
internal class CategoryWithSlugDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing arguments bundle or missing key both fall back to "all", so a slugless route
        // shows the same list as the all-categories destination.
        val slug = backStackEntry.arguments?.getString("categorySlug") ?: "all"
        CategoryScreen(categorySlug = slug, onBack = {
            navController.popBackStack()
        }, onAppClick = { appId ->
            navController.navigate("detail/$appId")
        })
    }
}
