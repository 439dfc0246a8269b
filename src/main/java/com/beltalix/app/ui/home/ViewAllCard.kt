/*
 * Draws a white card with a fixed 74dp height, a 1dp shadow and a bold green label centred in it;
 * only the width and the label text can change, and the card handles no clicks.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Trailing "View All" card of a row of wide cards; as tall as a TopChartCard (12dp padding around
 * a 50dp icon).
 */
@Composable
fun ViewAllCard(width: Dp = 120.dp, label: String = "View All") {
    // The height works out as 12dp of padding, plus the 50dp icon, plus 12dp of padding: 12 + 50 +
    // 12 = 74.
    Card(
        modifier = Modifier.width(width).height(74.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // fillMaxSize stretches the Box over the whole card, so Center alignment centres the label
        // both across and down.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(label, color = AccentGreen, fontWeight = FontWeight.Bold)
        }
    }
}
