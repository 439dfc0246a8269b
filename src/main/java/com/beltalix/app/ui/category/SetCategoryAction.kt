/*
 * Click callback that asks the view model to select the bound category.
 */
package com.beltalix.app.ui.category

internal class SetCategoryAction(private val viewModel: CategoryViewModel, private val category: String) : () -> Unit {
    override fun invoke() {
        viewModel.setCategory(category)
    }
}
