/*
 * Carries a comment to submit for a post; Gson writes each field under its snake_case key, with
 * text sent as comment.
 */
package com.beltalix.app.data.model

import com.google.gson.annotations.SerializedName

data class CommentRequest(
    @SerializedName("post_id")
    val postId: Int,
    @SerializedName("parent_id")
    val parentId: Int = 0,
    @SerializedName("user_name")
    val userName: String,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("rating")
    val rating: Int
)
