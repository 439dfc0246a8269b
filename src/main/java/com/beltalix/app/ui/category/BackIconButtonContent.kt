/*
 * Composable slot that draws an icon button which runs the given back callback and shows the back
 * icon as its content.
 */
package com.beltalix.app.ui.category

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackIconButtonContent(private val onBack: () -> Unit) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = ComposableSingletonsCategoryScreen.backIcon
        )
    }
}
