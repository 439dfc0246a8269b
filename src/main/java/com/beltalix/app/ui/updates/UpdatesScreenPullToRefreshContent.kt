/*
 * Shows the updates screen body: a header, a tab row bound to the caller-owned selectedTabIndex,
 * then either a centered spinner during the first load or the selected tab's list. Tab 0 shows
 * updatedGames with gamesListState and tab 1 shows updatedApps with appsListState. Each tab asks
 * the view model for its next page under its own key. Both tabs share one isPaginating flag.
 */
package com.beltalix.app.ui.updates

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.beltalix.app.data.model.App

// Content shown inside the pull-to-refresh box of the updates screen.
@Composable
internal fun BoxScope.UpdatesScreenPullToRefreshContent(
    gamesListState: LazyListState,
    onAppClick: (String) -> Unit,
    viewModel: UpdatesViewModel,
    appsListState: LazyListState,
    selectedTabIndex: MutableIntState,
    tabs: List<String>,
    isInitiallyLoading: State<Boolean>,
    updatedGames: State<List<App>>,
    isPaginating: State<Boolean>,
    updatedApps: State<List<App>>,
) {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        ModHubHeader()

        // Clicking a tab writes its index into selectedTabIndex, which recomposes the indicator
        // and the content below.
        TabRow(
            selectedTabIndex = selectedTabIndex.intValue,
            containerColor = Color.White,
            contentColor = HeaderBlue,
            indicator = { tabPositions ->
                if (selectedTabIndex.intValue < tabPositions.size) {
                    // The size check above skips the indicator when the index has no tab position,
                    // such as index 2 with two tabs, instead of failing on the list access.
                    with(TabRowDefaults) {
                        SecondaryIndicator(
                            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex.intValue]),
                        )
                    }
                }
            },
            tabs = {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTabIndex.intValue == index,
                        onClick = { selectedTabIndex.intValue = index },
                        text = { Text(title) },
                    )
                }
            },
        )

        // While the first load runs, the spinner replaces both lists, so the tabs still switch but
        // show no list.
        if (isInitiallyLoading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = UpdateGreen)
            }
        } else {
            // Only indices 0 and 1 have content, so any third tab title leaves the area below the
            // tabs empty.
            when (selectedTabIndex.intValue) {
                // Keying remember on viewModel keeps one callback across recompositions and builds
                // a new one only when the view model changes.
                0 -> UpdatesList(
                    updatedGames.value,
                    gamesListState,
                    onAppClick,
                    remember(viewModel) { { viewModel.loadNextPage("games") } },
                    isPaginating.value,
                )
                1 -> UpdatesList(
                    updatedApps.value,
                    appsListState,
                    onAppClick,
                    remember(viewModel) { { viewModel.loadNextPage("apps") } },
                    isPaginating.value,
                )
            }
        }
    }
}
