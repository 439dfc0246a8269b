/*
 * Shows the categories block of a lazy list item: a 12 dp gap, a "Categories" title, then a row of
 * category pills that forward each click's string to the callback given at construction.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CategoriesSection(
    private val onCategoryClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(modifier = Modifier.height(12.dp))
        SectionTitle("Categories")
        CategoryPillRow(onCategoryClick = onCategoryClick)
    }
}
