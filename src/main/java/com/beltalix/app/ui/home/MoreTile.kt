/*
 * Draws a fixed white 80dp square with 20dp rounded corners and a bold green "More" label centred
 * in it; it takes no parameters and has no click handler of its own.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Trailing "More" tile of a row of icon cards; the same 80dp rounded square as a FeaturedIconCard
 * icon.
 */
@Composable
fun MoreTile() {
    // Clip comes before background, so the white fill is painted inside the rounded corners and
    // not as a full square.
    Box(
        modifier = Modifier
            .size(80.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // AccentGreen is neither declared nor imported here, so it resolves to a top-level value
        // in this same package.
        Text("More", color = AccentGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
