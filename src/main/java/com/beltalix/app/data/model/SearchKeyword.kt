/*
 * Holds a search query, its count as a string, and an is_popular integer.
 */
package com.beltalix.app.data.model

data class SearchKeyword(
    val query: String,
    val search_count: String,
    val is_popular: Int
)
