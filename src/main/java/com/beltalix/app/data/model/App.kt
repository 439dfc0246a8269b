/*
 * Describes one app as an immutable data class, pairing required text fields with nullable
 * optional details.
 */
package com.beltalix.app.data.model

/**
 * The two flags default to false and the two trailing lists default to empty, yet both lists still
 * accept null.
 */
data class App(
    val id: String,
    val name: String,
    val packageName: String?,
    val iconUrl: String,
    val bannerUrl: String?,
    val downloadUrl: String,
    val download_note: String?,
    val rating: Float,
    val version: String,
    val size: String?,
    val developer: String?,
    val mainCategory: String?,
    val subCategory: String?,
    val description: String,

    val isModded: Boolean?,
    val modFeatures: List<String>?,

    val screenshots: List<String>?,

    val isFeatured: Boolean = false,
    val isEditorsChoice: Boolean = false,

    val comments: List<Comment>? = emptyList(),
    val oldVersions: List<OldVersion>? = emptyList()
)
