/*
 * Generic envelope pairing a payload with a success flag, an optional message and a code that
 * defaults to 200.
 */
package com.beltalix.app.data.model

data class ApiResponse<T>(
    val success: Boolean,
    val message: String? = null,
    val data: T,
    val code: Int = 200
)
