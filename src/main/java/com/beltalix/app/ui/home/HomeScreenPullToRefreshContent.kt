/*
 * Draws the home screen body inside a BoxScope: a centred progress indicator while the
 * initial-load flag is set, otherwise one vertical lazy list of app sections. Every section list
 * and the loading flag arrive as State, so reading their values during composition makes this
 * content recompose when they change. A section is added only when its list is non-empty, except
 * the categories row, which is always present. All scroll states come from the caller, so this
 * class holds no state of its own.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.App

/** Initial loading + main list body. */
internal class HomeScreenPullToRefreshContent(
    private val mainListState: LazyListState,
    private val trendingGames: State<List<App>>,
    private val onAppClick: (String) -> Unit,
    private val onCategoryClick: (String) -> Unit,
    private val featuredApps: State<List<App>>,
    private val editorsChoice: State<List<App>>,
    private val popularApps: State<List<App>>,
    private val newGames: State<List<App>>,
    private val newGamesListState: LazyListState,
    private val newApps: State<List<App>>,
    private val newAppsListState: LazyListState,
    private val smallGames: State<List<App>>,
    private val smallGamesListState: LazyListState,
    private val kidsApps: State<List<App>>,
    private val actionGames: State<List<App>>,
    private val actionListState: LazyListState,
    private val simulationGames: State<List<App>>,
    private val simListState: LazyListState,
    private val casualGames: State<List<App>>,
    private val casualListState: LazyListState,
    private val toolsApps: State<List<App>>,
    private val toolsListState: LazyListState,
    private val isInitialLoading: State<Boolean>,
) {
    @Composable
    operator fun BoxScope.invoke() {
        // While loading, the LazyColumn is never composed, so mainListState keeps no layout until
        // loading ends.
        if (isInitialLoading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = AccentGreen)
            }
            // Returning here keeps the spinner and the list from being composed together in the
            // same box.
            return
        }

        // The bottom padding adds 35 dp of space only after the last item, not between sections.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = mainListState,
            contentPadding = PaddingValues(bottom = 35.dp),
        ) {
            // Items have no keys, so they are identified by position: if trending becomes
            // non-empty, a new first item shifts every later index by one.
            if (trendingGames.value.isNotEmpty()) item { TrendingNowItem(trendingGames, onAppClick) }

            // The only unconditional item, so the list is never empty once loading has finished.
            item { with(CategoriesSection(onCategoryClick)) { Content() } }

            if (featuredApps.value.isNotEmpty()) item { with(FeaturedPicksSection(featuredApps, onAppClick)) { Content() } }
            if (editorsChoice.value.isNotEmpty()) item { with(EditorsChoiceSection(editorsChoice, onAppClick)) { Content() } }
            if (popularApps.value.isNotEmpty()) item { with(TopAppsSection(popularApps, onAppClick)) { Content() } }
            // Here `this` is the item's LazyItemScope, passed to the section object as an
            // argument.
            if (newGames.value.isNotEmpty()) item { NewGamesItem(newGamesListState, newGames, onAppClick)(this) }
            if (newApps.value.isNotEmpty()) item { NewAppsSection(newAppsListState, newApps, onAppClick)(this) }
            if (smallGames.value.isNotEmpty()) item { SmallGamesSection(smallGamesListState, smallGames, onAppClick)(this) }
            if (kidsApps.value.isNotEmpty()) item { KidsAppsSection(kidsApps, onAppClick) }
            if (actionGames.value.isNotEmpty()) item { ActionGamesItem(actionListState, actionGames, onAppClick) }
            if (simulationGames.value.isNotEmpty()) item { SimulationGamesItem(simListState, simulationGames, onAppClick) }
            if (casualGames.value.isNotEmpty()) item { CasualGamesItem(casualListState, casualGames, onAppClick) }
            // The tools section comes last and receives the 35 dp bottom padding beneath it.
            if (toolsApps.value.isNotEmpty()) item { with(EssentialToolsSection(toolsListState, toolsApps, onAppClick)) { Content() } }
        }
    }
}
