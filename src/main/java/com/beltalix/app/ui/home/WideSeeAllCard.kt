package com.beltalix.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Trailing "See All" card with the width and height of a TopChartCard, so it lines up with the wide
 * cards before it.
 */
@Composable
fun WideSeeAllCard() {
    ViewAllCard(width = 260.dp, label = "See All")
}
