/*
 * Suspends to fetch editors' choice apps, then replaces the _editorsChoice value.
 */
package com.beltalix.app.ui.home

suspend fun HomeViewModel.updateEditorsChoice() {
    _editorsChoice.value = repository.getEditorsChoice()
}
