/*
 * Builds the updates page. The screen collects the view model's two lists and its loading flags,
 * keeps one list state for each tab plus the saved tab index, and passes all of them to
 * UpdatesScreenPullToRefreshContent inside a pull-to-refresh box. A pull calls refreshAll, and
 * every value that refreshTrigger emits scrolls both lists back to the top. UpdatesList draws one
 * tab's rows, calls onLoadMore when its last app comes into view, and shows a small spinner row
 * while isPaginating is true.
 */
package com.beltalix.app.ui.updates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

import com.beltalix.app.data.model.App

/**
 * ARGB values with an FF alpha byte, so every colour is fully opaque.
 */
internal val HeaderBlue = Color(0xFF0A1D3A)
/**
 * UpdateGreen is internal, so other files in this module can use it, while TextDark and TextLight
 * stay private to this file.
 */
internal val UpdateGreen = Color(0xFF2DB67C)
private val TextDark = Color(0xFF1A1C20)
private val TextLight = Color(0xFF8A8F99)

@Composable
fun UpdatesScreen(onAppClick: (String) -> Unit, viewModel: UpdatesViewModel = viewModel()) {
    // Only isRefreshing is unwrapped, because PullToRefreshBox needs the plain value; the other
    // States are passed on whole so the content reads them itself.
    val updatedGames = viewModel.updatedGames.collectAsState()
    val updatedApps = viewModel.updatedApps.collectAsState()
    val isInitiallyLoading = viewModel.isInitiallyLoading.collectAsState()
    val isPaginating = viewModel.isPaginating.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    // One state per tab, so each list keeps its own position when the tabs switch.
    val gamesListState = rememberLazyListState()
    val appsListState = rememberLazyListState()
    // The chosen tab survives recreation through rememberSaveable, and rememberLazyListState saves
    // the scroll position of each list in the same way.
    val selectedTabIndex = rememberSaveable { mutableIntStateOf(0) }
    // Index 0 is Games and index 1 is Apps, which matches the starting selectedTabIndex of 0.
    val tabs = remember { listOf("Games", "Apps") }

    // A finished refresh sends both lists back to the top. Each jump runs on its own, because a
    // list that was never shown waits for its first layout before it scrolls.
    LaunchedEffect(Unit) {
        // The collection runs until UpdatesScreen leaves composition, which cancels the effect's
        // coroutine along with any scroll jumps it has launched.
        viewModel.refreshTrigger.collect {
            launch { gamesListState.scrollToItem(0) }
            launch { appsListState.scrollToItem(0) }
        }
    }

    // The indicator follows isRefreshing alone; onRefresh only asks the view model, so the spinner
    // shows and hides only when that flow changes.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { viewModel.refreshAll() },
        modifier = Modifier.fillMaxSize().background(Color.White)
    ) {
        UpdatesScreenPullToRefreshContent(
            gamesListState, onAppClick, viewModel, appsListState, selectedTabIndex, tabs,
            isInitiallyLoading, updatedGames, isPaginating, updatedApps,
        )
    }
}

/**
 * A fixed title block on HeaderBlue, with the subtitle drawn in white at 0.7 alpha.
 */
@Composable
fun ModHubHeader() {
    Column(
        Modifier.fillMaxWidth().background(HeaderBlue).padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        Text("ModHub", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text("Latest updated games and apps", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
    }
}

@Composable
fun UpdatesList(
    apps: List<App>,
    listState: LazyListState,
    onAppClick: (String) -> Unit,
    onLoadMore: () -> Unit,
    isPaginating: Boolean,
) {
    // Measured against the apps, not the spinner row, so showing or hiding the spinner at the end
    // does not ask for another page.
    val appCount by rememberUpdatedState(apps.size)
    // The derived state is rebuilt only for a new listState, and appCount is read through
    // rememberUpdatedState so it sees the current size. Example: with 20 apps, a last visible
    // index of 19 gives true; when the spinner row at index 20 is visible, 20 >= 19 is still true,
    // so the value does not flip.
    val reachedEnd by remember(listState) {
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // With no apps, appCount - 1 is -1, so any visible item counts as the end; the
            // isNotEmpty check below stops that case from loading.
            lastVisibleItem != null && lastVisibleItem.index >= appCount - 1
        }
    }
    // Keyed on reachedEnd, so onLoadMore fires only when the value turns true; staying at the end
    // does not call it again until the flag goes false and then back to true.
    LaunchedEffect(reachedEnd) { if (reachedEnd && apps.isNotEmpty()) onLoadMore() }

    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The rows have no key, so they are tracked by position.
        items(apps) { app ->
            Row(
                Modifier.fillMaxWidth().clickable { onAppClick(app.id) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                AsyncImage(model = app.iconUrl, contentDescription = null, modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(app.name, color = TextDark, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text("v${app.version}", color = UpdateGreen, fontSize = 12.sp, maxLines = 1)
                    // size is nullable; nothing is shown without it.
                    app.size?.let { Text(it, color = TextLight, fontSize = 12.sp) }
                }
            }
        }
        // When shown, the spinner row comes after the apps, at index apps.size.
        if (isPaginating) {
            item {
                Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = UpdateGreen, strokeWidth = 2.dp)
                }
            }
        }
    }
}
