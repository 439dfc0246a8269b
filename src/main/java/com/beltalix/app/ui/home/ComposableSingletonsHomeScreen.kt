package com.beltalix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Kept in an object, so each lambda is built once and shared by every caller.
 */
object ComposableSingletonsHomeScreen {
    // Trailing "View All" item of the New Games row
    internal val newGamesViewAll: @Composable LazyItemScope.() -> Unit = {
        ViewAllCard()
    }

    // Trailing "View All" item of the Action Games row
    internal val actionGamesViewAll: @Composable LazyItemScope.() -> Unit = {
        ViewAllCard()
    }
}
