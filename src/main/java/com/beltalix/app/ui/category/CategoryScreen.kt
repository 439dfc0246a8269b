/*
 * Shows one category as a three-column grid of apps, with a Games/Apps tab row and a row of
 * category chips above it. CategoryViewModel holds the chosen type and category, the loaded apps
 * and a loading flag as state flows. The screen reads those flows and sends tab taps to setType.
 * Paging is driven by the grid's scroll position: when the last cell comes into view, the model is
 * asked for its next page. CategoryGridCard draws one cell and CategoryChip one chip.
 */
package com.beltalix.app.ui.category

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.beltalix.app.data.model.App
import com.beltalix.app.ui.components.RatingBar

/**
 * ARGB values with an FF alpha byte, so every colour is fully opaque.
 */
private val BgColor = Color(0xFFF5F7FA)
private val TextDark = Color(0xFF1A1C20)
private val AccentGreen = Color(0xFF2DB67C)

/**
 * categorySlug selects the model. onBack goes to the top bar's back button, and onAppClick goes to
 * the grid content.
 */
@Composable
fun CategoryScreen(categorySlug: String, onBack: () -> Unit, onAppClick: (String) -> Unit) {
    // Keyed on the slug, so each category keeps its own model and its loaded pages.
    val viewModel: CategoryViewModel = viewModel(key = categorySlug) { CategoryViewModel(categorySlug) }
    val selectedType by viewModel.selectedType.collectAsState()
    // This is kept as a State holder instead of being delegated, so the holder itself can be
    // passed to ListItemContent; the title reads its value.
    val selectedCategory = viewModel.selectedCategory.collectAsState()
    val apps by viewModel.apps.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val types = listOf("Games", "Apps")
    // The chip row follows the type: "Games" shows gameCategories, and any other value shows
    // appCategories.
    val categories = if (selectedType == "Games") viewModel.gameCategories else viewModel.appCategories
    // Remembered here so that reachedEnd reads the same state that the LazyVerticalGrid below
    // scrolls.
    val gridState = rememberLazyGridState()

    // True once the last visible cell is the last app, as in the home rows. An empty grid never
    // counts as the end, so a reset does not ask for page 2.
    val reachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
            // With 30 apps loaded, the end counts as reached once the last visible index is 29 or
            // more.
            lastVisibleItem != null && apps.isNotEmpty() && lastVisibleItem.index >= apps.size - 1
        }
    }
    // Keyed on the Boolean, so the effect runs only when reachedEnd flips. A page that adds apps
    // moves the end down and turns it false again, while a page that adds nothing leaves it true,
    // and no further request is made until it changes.
    LaunchedEffect(reachedEnd) { if (reachedEnd) viewModel.loadNextPage() }

    Scaffold(
        containerColor = BgColor,
        topBar = {
            TopAppBar(
                title = { Text("$selectedType / ${selectedCategory.value}", color = TextDark, fontWeight = FontWeight.Bold) },
                navigationIcon = { BackIconButtonContent(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Switching the type picks that type's first category and reloads the grid.
            TabRow(
                selectedTabIndex = types.indexOf(selectedType),
                containerColor = Color.White,
                contentColor = AccentGreen
            ) {
                types.forEach { type ->
                    Tab(
                        selected = selectedType == type,
                        onClick = { viewModel.setType(type) },
                        text = { Text(type, fontWeight = FontWeight.Bold) }
                    )
                }
            }
            // Chips are keyed by their own text, and Lazy layouts require unique keys, so every
            // category name in the list must differ.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The item content is built from the current categories and selection, then called
                // once for each index.
                val content = ListItemContent(categories, viewModel, selectedCategory)
                items(
                    count = categories.size,
                    key = ListKeyLambda({ it }, categories),
                    contentType = ListContentTypeLambda(ListDefaultContentTypeLambda, categories)
                ) { index -> content(this, index) }
            }
            Box(Modifier.fillMaxSize()) {
                // Cells are keyed by app id, so existing cells keep their state when a page is
                // appended; ids must therefore be unique across all loaded pages.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    state = gridState,
                    contentPadding = PaddingValues(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    val content = GridItemContent(apps, onAppClick)
                    items(
                        count = apps.size,
                        key = GridKeyLambda({ it.id }, apps),
                        span = GridItemSpanLambda({ _, _ -> GridItemSpan(1) }, apps),
                        contentType = GridContentTypeLambda(GridDefaultContentTypeLambda, apps)
                    ) { index -> content(this, index) }
                }
                // A first page spins in the middle; later pages spin under the grid.
                if (isLoading) {
                    // Drawn over the grid inside the Box, so the loaded cells stay visible and
                    // scrollable while the next page loads.
                    CircularProgressIndicator(
                        color = AccentGreen,
                        modifier = Modifier.align(if (apps.isEmpty()) Alignment.Center else Alignment.BottomCenter)
                            .padding(16.dp)
                    )
                }
            }
        }
    }
}

/**
 * One grid cell, made of a square icon the width of the cell, the name, then stars and the numeric
 * rating.
 */
@Composable
fun CategoryGridCard(app: App, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // aspectRatio(1f) makes the height equal the cell width, so every icon is square whatever
        // the source image's shape, and Crop fills that square without bars.
        AsyncImage(
            model = app.iconUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(20.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(6.dp))
        // Cells are a third of the width, so names are kept to one line and cut with an ellipsis.
        Text(app.name, color = TextDark, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Row(verticalAlignment = Alignment.CenterVertically) {
            RatingBar(rating = app.rating, starSize = 10.dp)
            Spacer(Modifier.width(4.dp))
            Text(app.rating.toString(), color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Selection is decided by the caller: the chip is green with white text when selected, and white
 * with dark text otherwise.
 */
@Composable
fun CategoryChip(category: String, isSelected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { Text(category, fontWeight = FontWeight.Bold) },
        shape = RoundedCornerShape(20.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.White,
            labelColor = TextDark,
            selectedContainerColor = AccentGreen,
            selectedLabelColor = Color.White
        )
    )
}
