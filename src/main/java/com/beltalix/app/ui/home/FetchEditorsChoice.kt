/*
 * Suspends until the repository returns editors' choice, then replaces _editorsChoice's value with
 * it.
 */
package com.beltalix.app.ui.home

internal suspend fun HomeViewModel.fetchEditorsChoice() { _editorsChoice.value = repository.getEditorsChoice() }
