package com.beltalix.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.beltalix.app.data.model.App

/**
 * Full-width 220dp banner, with a gradient overlay that fades the image into bgColor.
 */
internal class BannerItem(
    private val app: App,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        val bannerUrl = app.bannerUrl
        Box(modifier = Modifier.fillMaxWidth().height(220.dp)) {
            // Falls back to the icon when the app has no banner.
            AsyncImage(
                model = bannerUrl ?: app.iconUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The gradient's end (200f) is in pixels, not dp. Past that point the overlay is solid
            // bgColor.
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(Color.Transparent, bgColor), 200f)
                )
            )
        }
    }
}
