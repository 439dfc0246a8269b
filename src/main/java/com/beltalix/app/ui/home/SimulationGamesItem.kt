/*
 * Shows the simulation-games section as a title and a horizontal row of wide app cards, with an
 * extra ViewAllCard at the end of larger lists. The caller supplies the row's LazyListState and
 * the observed app list. Reading simulationGames.value here recomposes the section whenever the
 * list changes.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.App

@Composable
internal fun LazyItemScope.SimulationGamesItem(
    simListState: LazyListState,
    simulationGames: State<List<App>>,
    onAppClick: (String) -> Unit
) {
    SectionTitle("Simulation Games")
    LazyRow(
        state = simListState,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // App ids serve as item keys, so card state stays with the app when the list reorders;
        // duplicate ids would crash the row.
        items(simulationGames.value, key = { it.id }) { app ->
            WideAppCard(app = app, onClick = { onAppClick(app.id) })
        }
        // Inclusive threshold: a list of ten apps gets the extra card and a list of nine does not.
        if (simulationGames.value.size >= 10) {
            item {
                ViewAllCard()
            }
        }
    }
}
