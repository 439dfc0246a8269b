/*
 * Holds a report about an app, with reason, description, device model and Android version; Gson
 * uses the same camelCase names as keys.
 */
package com.beltalix.app.data.model

import com.google.gson.annotations.SerializedName

data class ReportRequest(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("appName")
    val appName: String,
    @SerializedName("reason")
    val reason: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("deviceModel")
    val deviceModel: String,
    @SerializedName("androidVersion")
    val androidVersion: String
)
