/*
 * Draws a row of star icons for a rating: filled stars for the whole part, one half star when the
 * fraction is at least one half, and outlined stars for the rest of maxStars. All stars are sized
 * by starSize and tinted with color.
 */
package com.beltalix.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StarHalf
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun RatingBar(
    rating: Float,
    maxStars: Int = 5,
    starSize: Dp = 12.dp,
    color: Color = Color(0xFFFFC107)
) {
    // toInt truncates, so 3.7 gives 3 full stars, its 0.7 fraction adds a half star, and 1 outline
    // completes the default 5, while 3.4 gives 3 full stars and 2 outlines.
    val fullStars = rating.toInt()
    val halfStar = if (rating - fullStars >= 0.5f) 1 else 0
    val emptyStars = maxStars - fullStars - halfStar

    Row {
        repeat(fullStars) {
            Icon(
                imageVector = Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(starSize),
                tint = color
            )
        }
        if (halfStar == 1) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.StarHalf,
                contentDescription = null,
                modifier = Modifier.size(starSize),
                tint = color
            )
        }
        repeat(emptyStars) {
            // Outlined stars reuse the tint at half alpha, and no icon has a content description.
            Icon(
                imageVector = Icons.Default.StarOutline,
                contentDescription = null,
                modifier = Modifier.size(starSize),
                tint = color.copy(alpha = 0.5f)
            )
        }
    }
}
