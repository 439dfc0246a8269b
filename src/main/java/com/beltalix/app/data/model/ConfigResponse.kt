/*
 * Wraps one AppConfig payload together with a success flag.
 */
package com.beltalix.app.data.model

data class ConfigResponse(
    val success: Boolean,
    val data: AppConfig
)
