/*
 * Bundles a route, icon and display name for one screen; equality compares all three.
 */
package com.beltalix.app

import androidx.compose.ui.graphics.vector.ImageVector

data class Screen(
    val route: String,
    val icon: ImageVector,
    val name: String
)
