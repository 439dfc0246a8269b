/*
 * Pairs a version name with its download URL, both plain strings.
 */
package com.beltalix.app.data.model

data class OldVersion(
    val version_name: String,
    val download_url: String
)
