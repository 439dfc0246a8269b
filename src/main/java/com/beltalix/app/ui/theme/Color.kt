package com.beltalix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * ARGB values with an FF alpha byte, so every colour is fully opaque. The dialogs draw with these.
 */
val SurfaceColor = Color(0xFFFFFFFF)
val PrimaryText = Color(0xFF1A1C20)
val SecondaryText = Color(0xFF8A8F99)
val PrimaryGreen = Color(0xFF2DB67C)
val AccentOrange = Color(0xFFFF9800)
