/*
 * Binds an update-related JSON record to a data class, with each field tied to its snake_case key
 * through Gson's SerializedName.
 */
package com.beltalix.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null and has no default.
 */
data class AppConfig(
    @SerializedName("latest_version_code") val latest_version_code: Int,
    @SerializedName("latest_version_name") val latest_version_name: String,
    @SerializedName("force_update") val force_update: Boolean,
    @SerializedName("update_url") val update_url: String,
    @SerializedName("update_message") val update_message: String
)
