/*
 * Maps one comment record from JSON, with each field bound to its key by Gson's SerializedName.
 */
package com.beltalix.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * createdAt is kept as an unparsed String.
 */
data class AppComment(
    @SerializedName("id") val id: Int,
    @SerializedName("postId") val postId: Int,
    @SerializedName("parentId") val parentId: Int,
    @SerializedName("userName") val userName: String,
    @SerializedName("text") val text: String,
    @SerializedName("rating") val rating: Int,
    @SerializedName("createdAt") val createdAt: String
)
