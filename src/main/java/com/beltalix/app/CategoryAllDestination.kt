/*
 * Supplies the composable content for a navigation destination that lists every category. It
 * renders CategoryScreen with the fixed slug "all", pops the back stack on back, and pushes the
 * "detail/<appId>" route when an app is tapped.
 */
package com.beltalix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.beltalix.app.ui.category.CategoryScreen

// Content of the destination that lists apps of all categories.
internal class CategoryAllDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * The scope and back stack entry are ignored because this destination needs no route
     * arguments.
     */
    @Composable override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        CategoryScreen(categorySlug = "all", onBack = {
            navController.popBackStack()
        }, onAppClick = { appId ->
            navController.navigate("detail/$appId")
        })
    }
}
