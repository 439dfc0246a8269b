package com.beltalix.app.ui.category

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Kept in an object, so each lambda is built once and shared by every caller.
 */
object ComposableSingletonsCategoryScreen {
    // Icon of the back button in the top bar
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
