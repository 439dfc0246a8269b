/*
 * Keeps one reusable composable that fills the available space with the splash drawable, cropped
 * to cover it without letterboxing; SplashActivity passes it to setContent.
 */
package com.beltalix.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

/**
 * The lambda lives in an object, so one instance is shared by every use.
 */
object ComposableSingletonsSplashActivity {
    // Full-screen splash banner
    internal val splashBanner: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.splash_banner),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
