/*
 * Builds a home feed of apps and games in Jetpack Compose: a search field with live results in the
 * top bar, a row of category pills, and a vertical list of horizontally scrolling sections. Each
 * section reads a nullable list StateFlow from HomeViewModel. HomeScreen collects those flows and
 * keeps the scroll states of the rows that page. Each time one of those rows reaches its end, it
 * asks the view model for more once. Pull-to-refresh calls refreshAllData, and each refreshTrigger
 * emission scrolls the stored lists back to the start. The card composables turn an App into
 * banner, icon or wide row layouts, and WideAppCard and StandardAppCard only forward to
 * TopChartCard and FeaturedIconCard.
 */
package com.beltalix.app.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.beltalix.app.data.model.App
import com.beltalix.app.ui.components.RatingBar

/**
 * Screen background, passed to the Scaffold as its container colour; private, so only this file
 * can use it.
 */
private val BgColor = Color(0xFFF5F7FA)
/**
 * Internal rather than private, so other files in the same module can share this text colour.
 */
internal val TextDark = Color(0xFF1A1C20)
private val TextLight = Color(0xFF8A8F99)
/**
 * Internal accent used for the loading spinners, modded markers and mod-feature text in this file,
 * and visible to the rest of the module.
 */
internal val AccentGreen = Color(0xFF2DB67C)
/**
 * Internal heading colour used by SectionTitle and the "Searching..." label.
 */
internal val HeaderBlue = Color(0xFF0A1D3A)

/**
 * Composes the whole home screen from HomeViewModel state and sends user choices out through the
 * three callbacks: app ids to onAppClick, category values to onCategoryClick and the typed query
 * to onSearchSubmit. The view model defaults to the one scoped to the current ViewModelStoreOwner,
 * so callers only pass one for tests or shared instances. Every list it reads may be null, and
 * null is treated the same as empty everywhere below, so the matching section stays hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onAppClick: (String) -> Unit, onCategoryClick: (String) -> Unit, onSearchSubmit: (String) -> Unit, viewModel: HomeViewModel = viewModel()) {
    // collectAsState with no initial value only compiles against StateFlow, so each of these
    // values starts from the flow's current value and triggers recomposition of the screen on
    // every new emission.
    val featuredApps by viewModel.featuredApps.collectAsState()
    val editorsChoice by viewModel.editorsChoice.collectAsState()
    val trendingGames by viewModel.trendingGames.collectAsState()
    val popularApps by viewModel.popularApps.collectAsState()
    val newGames by viewModel.newGames.collectAsState()
    val newApps by viewModel.newApps.collectAsState()
    val actionGames by viewModel.actionGames.collectAsState()
    val casualGames by viewModel.casualGames.collectAsState()
    val simulationGames by viewModel.simulationGames.collectAsState()
    val toolsApps by viewModel.toolsApps.collectAsState()
    val smallGames by viewModel.smallGames.collectAsState()
    val kidsApps by viewModel.kidsApps.collectAsState()
    // While this is true the entire content area, pills included, is replaced by a centred
    // spinner; the top bar search stays usable.
    val isInitialLoading by viewModel.isInitialLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    // isSearching and homeSearchResults together decide whether the results panel under the search
    // field is open and what it shows.
    val isSearching by viewModel.isSearching.collectAsState()
    val homeSearchResults by viewModel.homeSearchResults.collectAsState()

    // Plain remember, so the typed query survives recomposition but is lost if the activity is
    // recreated; it is never cleared by this screen after a submit.
    var query by remember { mutableStateOf("") }
    val pullRefreshState = rememberPullToRefreshState()
    
    // The scroll states live at this level, not inside each row, so that the refresh collector and
    // the reached-end checks below can read and move them, and so a row keeps its position while
    // its LazyColumn item is recycled and recomposed.
    val mainListState = rememberLazyListState()
    val newGamesScrollState = rememberLazyListState()
    val newAppsScrollState = rememberLazyListState()
    val simScrollState = rememberLazyListState()
    val actionScrollState = rememberLazyListState()
    val casualScrollState = rememberLazyListState()
    val toolsScrollState = rememberLazyListState()
    val smallScrollState = rememberLazyListState()

    // For as long as HomeScreen stays composed, every refreshTrigger emission jumps the main list
    // and each row with its own list state back to item 0 (HomeScreenScrollToTopCollector).
    // Featured, Editor's Choice, Trending, Popular and Kids have no state here, so they are not
    // reset.
    LaunchedEffect(Unit) {
        viewModel.refreshTrigger.collect(HomeScreenScrollToTopCollector(mainListState, newGamesScrollState, newAppsScrollState, simScrollState, actionScrollState, casualScrollState, toolsScrollState, smallScrollState))
    }

    // ── Infinite Scroll Triggers for Horizontal Rows ──
    val newGamesReachedEnd by remember {
        // derivedStateOf tracks both the lazy layout info and the delegated newGames state it
        // reads, so it recomputes when either changes even though remember has no keys; readers
        // only recompose when the Boolean result itself flips.
        derivedStateOf {
            val lastVisibleItem = newGamesScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            // For an empty list the bound is -1, so any visible item makes this true; the effect
            // below guards against that case with its own empty check.
            lastVisibleItem != null && lastVisibleItem.index >= (newGames?.size ?: 0) - 1
        }
    }
    // Keyed on the Boolean, so the effect restarts only when the value changes; loadMoreNewGames
    // therefore runs once per arrival at the end, not on every scroll frame, and also runs on
    // first composition if the end is already showing.
    LaunchedEffect(newGamesReachedEnd) { if (newGamesReachedEnd && !newGames.isNullOrEmpty()) viewModel.loadMoreNewGames() }

    // Same end-of-row test as newGamesReachedEnd, applied to the New Applications row and its
    // scroll state.
    val newAppsReachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = newAppsScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem != null && lastVisibleItem.index >= (newApps?.size ?: 0) - 1
        }
    }
    // Asks for more new apps once each time the end check turns true while the list has items.
    LaunchedEffect(newAppsReachedEnd) { if (newAppsReachedEnd && !newApps.isNullOrEmpty()) viewModel.loadMoreNewApps() }

    // End-of-row test for the Action Games row, computed the same way from actionScrollState.
    val actionReachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = actionScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem != null && lastVisibleItem.index >= (actionGames?.size ?: 0) - 1
        }
    }
    // Requests another page of action games on each false-to-true change of the end check.
    LaunchedEffect(actionReachedEnd) { if (actionReachedEnd && !actionGames.isNullOrEmpty()) viewModel.loadMoreActionGames() }

    // End-of-row test for the Best Small Games row.
    val smallReachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = smallScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem != null && lastVisibleItem.index >= (smallGames?.size ?: 0) - 1
        }
    }
    // Of the paging effects, only this one also stops asking once the list holds 100 or more
    // items; the other effects here have no size check.
    LaunchedEffect(smallReachedEnd) { if (smallReachedEnd && !smallGames.isNullOrEmpty() && smallGames.size < 100) viewModel.loadMoreSmallGames() }

    // End-of-row test for the Simulation Games row, using simScrollState.
    val simReachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = simScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem != null && lastVisibleItem.index >= (simulationGames?.size ?: 0) - 1
        }
    }
    // Requests more simulation games on each arrival at the end of a non-empty row.
    LaunchedEffect(simReachedEnd) { if (simReachedEnd && !simulationGames.isNullOrEmpty()) viewModel.loadMoreSimulationGames() }

    // End-of-row test for the Casual Games row.
    val casualReachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = casualScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem != null && lastVisibleItem.index >= (casualGames?.size ?: 0) - 1
        }
    }
    // Requests more casual games once per arrival at the row's end.
    LaunchedEffect(casualReachedEnd) { if (casualReachedEnd && !casualGames.isNullOrEmpty()) viewModel.loadMoreCasualGames() }

    // End-of-row test for the Useful Tools row.
    val toolsReachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = toolsScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisibleItem != null && lastVisibleItem.index >= (toolsApps?.size ?: 0) - 1
        }
    }
    // Requests more tools once per arrival at the end of a non-empty tools row.
    LaunchedEffect(toolsReachedEnd) { if (toolsReachedEnd && !toolsApps.isNullOrEmpty()) viewModel.loadMoreToolsApps() }

    // The search field and its results panel sit in the topBar slot, so Scaffold measures them
    // first and passes their height down through padding. When results open, the feed below is
    // pushed down rather than covered.
    Scaffold(
        containerColor = BgColor,
        topBar = {
            Column {
                // Typing searches live through the view model; only the keyboard's search action
                // calls onSearchSubmit.
                OutlinedTextField(
                    value = query,
                    onValueChange = {
                        query = it
                        viewModel.search(it)
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearchSubmit(query) })
                )
                // The panel opens while a search is running or when earlier results are still
                // held, and it animates its height so the content padding below changes smoothly.
                AnimatedVisibility(
                    visible = isSearching || (homeSearchResults?.isNotEmpty() == true),
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()
                ) {
                    // The panel scrolls by itself; rememberScrollState keeps its offset only while
                    // the panel stays composed and starts again at the top when it reappears.
                    Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp)) {
                        // The spinner only shows for a search that has no results to display yet;
                        // if older results exist while a new search runs, those results stay on
                        // screen with no spinner.
                        if (isSearching && homeSearchResults.isNullOrEmpty()) {
                            // Searching status indicator
                            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 3.dp)
                                Spacer(Modifier.width(12.dp))
                                Text("Searching...", style = MaterialTheme.typography.bodyMedium, color = HeaderBlue, fontWeight = FontWeight.Bold)
                            }
                        } else if (!homeSearchResults.isNullOrEmpty()) {
                            // homeSearchResults is a delegated property, so Kotlin cannot
                            // smart-cast it after the null check, hence the safe call on the next
                            // line.
                            SectionTitle("Search Results")
                            // Results are composed all at once in a scrolling Column inside the
                            // top bar, not lazily.
                            homeSearchResults?.forEach { app ->
                                WideAppCard(app) { onAppClick(app.id) }
                                // Each result card is followed by an 8dp gap, the last one
                                // included.
                                Spacer(Modifier.height(8.dp))
                            }
                        }
                    }
                }
            }
        }
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { viewModel.refreshAllData() },
            state = pullRefreshState,
            modifier = Modifier.padding(padding).fillMaxSize()
        ) {
            // The whole content area swaps to a centred spinner during the first load, so the
            // pills and sections are not composed until it finishes; the surrounding
            // PullToRefreshBox stays in place either way.
            if (isInitialLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
            // The pills sit above the LazyColumn in a plain Column, so they stay fixed while the
            // sections scroll beneath them.
            Column(Modifier.fillMaxSize()) {
                // Category taps are forwarded unchanged to the caller; this screen does no
                // category filtering of its own.
                CategoryPillRow(onCategoryClick)
                
                // mainListState is the state that the refresh collector resets; each section below
                // is a single item whose height drops to nothing when its list is null or empty.
                LazyColumn(
                    state = mainListState,
                    contentPadding = PaddingValues(bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Every section is a separate item, so a section hidden by AnimatedVisibility
                    // still keeps its slot and the positions of the items after it do not shift.
                    item {
                        AnimatedVisibility(
                            visible = featuredApps?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Featured")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    // Featured has no stored scroll state and no paging, so it
                                    // shows exactly what the view model last emitted and keeps no
                                    // position across refreshes.
                                    items(featuredApps ?: emptyList()) { app ->
                                        TrendingBannerCard(app) { onAppClick(app.id) }
                                    }
                                }
                            }
                        }
                    }

                    // Editor's Choice uses the compact icon card with 16dp gaps; like Featured it
                    // does not page and is not scrolled back on refresh.
                    item {
                        AnimatedVisibility(
                            visible = editorsChoice?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Editor's Choice")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                                ) {
                                    // A null list falls back to an empty one so the row can
                                    // compose while the section animates out.
                                    items(editorsChoice ?: emptyList()) { app ->
                                        FeaturedIconCard(app) { onAppClick(app.id) }
                                    }
                                }
                            }
                        }
                    }

                    // Trending Games is a fixed list rendered with the icon card, with no
                    // reached-end check.
                    item {
                        AnimatedVisibility(
                            visible = trendingGames?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Trending Games")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                                ) {
                                    items(trendingGames ?: emptyList()) { game ->
                                        StandardAppCard(game) { onAppClick(game.id) }
                                    }
                                }
                            }
                        }
                    }

                    // Popular Applications uses the wide 260dp card via WideAppCard, the same card
                    // as the search results.
                    item {
                        AnimatedVisibility(
                            visible = popularApps?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Popular Applications")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    items(popularApps ?: emptyList()) { app ->
                                        WideAppCard(app) { onAppClick(app.id) }
                                    }
                                }
                            }
                        }
                    }

                    // First of the paging rows: its state is newGamesScrollState, which both the
                    // reached-end check and the refresh collector use.
                    item {
                        AnimatedVisibility(
                            visible = newGames?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("New Games")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    state = newGamesScrollState
                                ) {
                                    // itemsIndexed gives the index needed to find the last item,
                                    // where the loading spinner is added.
                                    itemsIndexed(newGames ?: emptyList()) { index, app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                        // The spinner is drawn inside the last item, after its
                                        // card, while fewer than 100 items are loaded. Example:
                                        // with 20 games, item 19 gets the spinner; at 100 none
                                        // does. The spinner does not depend on whether a load is
                                        // actually in progress.
                                        if (index == (newGames?.size ?: 0) - 1 && newGames.orEmpty().size < 100) {
                                            // Same 80dp box and 24dp spinner as SectionLoader,
                                            // written inline here.
                                            Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
                                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // New Applications works like New Games but uses newAppsScrollState and its
                    // own view-model flow.
                    item {
                        AnimatedVisibility(
                            visible = newApps?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("New Applications")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    state = newAppsScrollState
                                ) {
                                    itemsIndexed(newApps ?: emptyList()) { index, app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                        // Adds the trailing spinner to the last app until 100 apps
                                        // are loaded.
                                        if (index == (newApps?.size ?: 0) - 1 && newApps.orEmpty().size < 100) {
                                            Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
                                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Action Games pages through actionScrollState; its cards are spaced 16dp
                    // apart rather than the 12dp used by the two "New" rows.
                    item {
                        AnimatedVisibility(
                            visible = actionGames?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Action Games")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    state = actionScrollState
                                ) {
                                    itemsIndexed(actionGames ?: emptyList()) { index, app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                        // Trailing spinner on the last action game while fewer
                                        // than 100 are loaded.
                                        if (index == (actionGames?.size ?: 0) - 1 && actionGames.orEmpty().size < 100) {
                                            Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
                                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Casual Games pages through casualScrollState.
                    item {
                        AnimatedVisibility(
                            visible = casualGames?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Casual Games")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    state = casualScrollState
                                ) {
                                    itemsIndexed(casualGames ?: emptyList()) { index, app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                        // Trailing spinner on the last casual game until the list
                                        // reaches 100.
                                        if (index == (casualGames?.size ?: 0) - 1 && casualGames.orEmpty().size < 100) {
                                            Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
                                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Simulation Games pages through simScrollState.
                    item {
                        AnimatedVisibility(
                            visible = simulationGames?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Simulation Games")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    state = simScrollState
                                ) {
                                    itemsIndexed(simulationGames ?: emptyList()) { index, app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                        // Shows the row-end spinner after the last simulation game
                                        // while the list is under 100 items.
                                        if (index == (simulationGames?.size ?: 0) - 1 && simulationGames.orEmpty().size < 100) {
                                            Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
                                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
                                            }
                                        }
                                    }
                                }
                            }
                        }                    }

                    // Useful Tools pages through toolsScrollState.
                    item {
                        AnimatedVisibility(
                            visible = toolsApps?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Useful Tools")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    state = toolsScrollState
                                ) {
                                    itemsIndexed(toolsApps ?: emptyList()) { index, app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                        // Row-end spinner for tools, again stopping at 100 items.
                                        if (index == (toolsApps?.size ?: 0) - 1 && toolsApps.orEmpty().size < 100) {
                                            Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
                                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Best Small Games pages through smallScrollState; its load-more effect is the
                    // one that also stops at 100 items.
                    item {
                        AnimatedVisibility(
                            visible = smallGames?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Best Small Games")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    state = smallScrollState
                                ) {
                                    itemsIndexed(smallGames ?: emptyList()) { index, app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                        // At 100 or more items both the spinner here and the
                                        // load-more call stop, so this row ends with its last
                                        // card.
                                        if (index == (smallGames?.size ?: 0) - 1 && smallGames.orEmpty().size < 100) {
                                            Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
                                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Kids Apps & Games has no stored scroll state, so it neither pages nor resets
                    // on refresh.
                    item {
                        AnimatedVisibility(
                            visible = kidsApps?.isNotEmpty() == true,
                            enter = fadeIn() + expandVertically(),
                            exit = fadeOut() + shrinkVertically()
                        ) {
                            Column {
                                SectionTitle("Kids Apps & Games")
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                                ) {
                                    items(kidsApps ?: emptyList()) { app ->
                                        StandardAppCard(app) { onAppClick(app.id) }
                                    }
                                }
                            }
                        }                    }
                }
            }
            }
        }
    }
}

/**
 * Fixed-width 260dp card showing the icon, name, star rating with its number and, for modded apps,
 * a small accent marker pushed to the row's end. WideAppCard forwards to it, so the Popular row
 * and the search results both use this layout.
 */
@Composable
fun TopChartCard(app: App, onClick: () -> Unit) {
    Card(
        modifier = Modifier.width(260.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is cropped to fill a 50dp square and then clipped to rounded corners;
            // contentDescription is null, so screen readers skip it and read only the name text.
            AsyncImage(model = app.iconUrl, contentDescription = null, modifier = Modifier.size(50.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop)
            Spacer(Modifier.width(12.dp))
            Column {
                // Names are limited to one line with an ellipsis so every card keeps the same
                // height.
                Text(app.name, color = TextDark, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RatingBar(rating = app.rating, starSize = 12.dp)
                    Text(app.rating.toString(), color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // The weighted spacer takes all width left in the row, so the modded marker
                    // always sits at the trailing edge whatever the rating width.
                    Spacer(Modifier.weight(1f))
                    // isModded is compared with true, so null counts as not modded.
                    if (app.isModded == true) {
                        Surface(shape = RoundedCornerShape(4.dp), color = AccentGreen, modifier = Modifier.padding(end = 6.dp)) {
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fixed 80dp square with a small accent spinner, the same shape as the end-of-row spinners drawn
 * inside HomeScreen.
 */
@Composable
fun SectionLoader() {
    Box(Modifier.width(80.dp).height(80.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AccentGreen, strokeWidth = 2.dp)
    }
}

/**
 * Horizontal row of six fixed category labels; each pill's content and content type come from
 * helpers that are given the whole label list and the click callback.
 */
@Composable
fun CategoryPillRow(onCategoryClick: (String) -> Unit) {
    // Each label is passed lowercased to onCategoryClick, so renaming a pill also changes the value
    // the caller receives.
    val categories = listOf("Games", "Apps", "Action", "Simulation", "Tools", "Modded")
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // The item count is the list size, so adding a label here adds a pill; the content-type
        // mapper is built with a default content type and the same list.
        items(categories.size, contentType = CategoryPillItemsContentTypeMapper(CategoryPillItemsDefaultContentType, categories), itemContent = categoryPillItemContent(categories, onCategoryClick))
    }
}
/**
 * Section heading with the shared horizontal inset and vertical spacing; the explicit colour, size
 * and weight override the matching fields of titleMedium, since Text's own arguments win over its
 * style.
 */
@Composable
fun SectionTitle(title: String) {
    Text(title, modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp), color = HeaderBlue, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
}

/**
 * Large 300x170dp banner: the banner image fills the card, a dark gradient covers it, and the icon
 * and name sit at the bottom-left, drawn in that order so the text stays on top.
 */
@Composable
fun TrendingBannerCard(app: App, onClick: () -> Unit) {
    Card(
        modifier = Modifier.width(300.dp).height(170.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(24.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Box(Modifier.fillMaxSize()) {
            // Falls back to the icon URL when the app has no banner, so the card is never left
            // without an image.
            AsyncImage(model = app.bannerUrl ?: app.iconUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The gradient runs from clear at the top to 80% black at the bottom, darkening the
            // area under the white name text.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))))
            Row(Modifier.align(Alignment.BottomStart).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(model = app.iconUrl, contentDescription = null, modifier = Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)))
                Spacer(Modifier.width(12.dp))
                Text(app.name, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Narrow 85dp column with an 80dp rounded icon, name, rating and, for modded apps, the first
 * listed mod feature. StandardAppCard forwards to it, so most rows use this layout.
 */
@Composable
fun FeaturedIconCard(app: App, onClick: () -> Unit) {
    Column(
        modifier = Modifier.width(85.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // shadow is applied before clip so the shadow is drawn outside the rounded clip; in the
        // reverse order the clip would cut the shadow off.
        Box(
            modifier = Modifier
                .size(80.dp)
                .shadow(4.dp, RoundedCornerShape(20.dp))
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White)
        ) {
            // The image fills the white rounded box; without a contentScale it uses AsyncImage's
            // default fitting, so icons that are not square leave white showing.
            AsyncImage(model = app.iconUrl, contentDescription = null, modifier = Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(6.dp))
        // Single centred line with ellipsis keeps every icon card the same height in a row.
        Text(app.name, color = TextDark, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            RatingBar(rating = app.rating, starSize = 10.dp)
            Spacer(Modifier.width(4.dp))
            Text(app.rating.toString(), color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        // First mod feature under the rating for modded apps
        if (app.isModded == true) {
            // The mod-feature text is only shown when the list has items, so the fallback here
            // never reaches the screen.
            val firstModFeature = app.modFeatures?.firstOrNull() ?: ""
            if (!app.modFeatures.isNullOrEmpty()) {
                Text(
                    text = firstModFeature,
                    color = AccentGreen,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Wide card used for search results and Popular Applications; it passes everything straight to
 * TopChartCard.
 */
@Composable
fun WideAppCard(app: App, onClick: () -> Unit) {
    TopChartCard(app, onClick)
}

/**
 * Default card for most home rows; it passes everything straight to FeaturedIconCard, so changing
 * that card changes all of those rows.
 */
@Composable
fun StandardAppCard(app: App, onClick: () -> Unit) {
    FeaturedIconCard(app, onClick)
}
