/*
 * Holds one comment on a post, with parentId defaulting to 0.
 */
package com.beltalix.app.data.model

data class Comment(
    val id: Int,
    val postId: Int,
    val parentId: Int = 0,
    val userName: String,
    val text: String,
    val rating: Int,
    val createdAt: String
)
