/*
 * Holds one composable lambda, created once, that draws white "UPDATE NOW" text inside a button's
 * RowScope content slot.
 */
package com.beltalix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsMainActivity {
    // Content of the update button
    internal val updateButtonContent: @Composable RowScope.() -> Unit = {
        Text("UPDATE NOW", color = Color.White)
    }
}
