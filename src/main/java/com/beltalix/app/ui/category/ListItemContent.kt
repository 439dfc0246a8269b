/*
 * Renders one category chip for a list index, marks it selected when it matches the current
 * category, and wires its click to the view model.
 */
package com.beltalix.app.ui.category

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class ListItemContent(
    private val items: List<String>, private val viewModel: CategoryViewModel,
    private val selectedCategory: State<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val category = items[index]
        // Reading the state value inside this composable makes the chip recompose when the
        // selection changes.
        val isSelected = selectedCategory.value == category
        val onClick = remember(viewModel, category) {
            SetCategoryAction(viewModel, category)
        }
        CategoryChip(category, isSelected, onClick)
    }
}
