/*
 * Builds the search page from SearchViewModel's flows. While the field is empty it shows the
 * search history and popular keywords; otherwise it shows a loading spinner and the result rows.
 * Each keystroke calls search(text) with one argument. The keyboard action and history taps go
 * through submit instead, which sets the field, calls search(text, true) and clears focus. The
 * query and an arrived flag are kept with rememberSaveable, so initialQuery is searched only on
 * the screen's first arrival. Tapping a result passes that app's id to onAppClick.
 */
package com.beltalix.app.ui.search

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.beltalix.app.R
import com.beltalix.app.data.model.SearchKeyword

/**
 * ARGB values with an FF alpha byte, so every colour is fully opaque.
 */
internal val TextDark = Color(0xFF1A1C20)
private val TextLight = Color(0xFF8A8F99)
private val BgColor = Color(0xFFF5F7FA)
/**
 * This has the same ARGB value as PrimaryGreen in the theme colours and UpdateGreen, but it is a
 * separate declaration, so changing one leaves the others as they are.
 */
private val AccentGreen = Color(0xFF2DB67C)

/**
 * initialQuery is the text submitted from home's keyboard search; it is searched and recorded in
 * the history on arrival.
 */
@Composable
fun SearchScreen(onAppClick: (String) -> Unit, initialQuery: String = "", viewModel: SearchViewModel = viewModel()) {
    // collectAsState with no initial value reads a StateFlow, so each new value from the view
    // model recomposes the screen.
    val searchResults by viewModel.searchResults.collectAsState()
    val searchHistory by viewModel.searchHistory.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // This one is kept as a State object instead of being unwrapped with by, so
    // PopularKeywordsItem receives the State and reads it itself.
    val popularKeywords = viewModel.popularKeywords.collectAsState()
    // Saved with the back stack entry, so coming back from a detail page keeps the field and does
    // not search the query from home again.
    val query = rememberSaveable { mutableStateOf(initialQuery) }
    // arrived starts false and is saved along with query, so a restored screen sees true and skips
    // the initial search.
    val arrived = rememberSaveable { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // Keyed on Unit, this runs each time the screen enters composition, and the arrived check
    // decides whether to search. A blank initialQuery is never searched, but arrived is still set
    // to true.
    LaunchedEffect(Unit) {
        if (!arrived.value && initialQuery.isNotBlank()) viewModel.search(initialQuery, true)
        arrived.value = true
    }

    // Searches a query from the history or the keyboard and records it.
    val submit = { text: String ->
        query.value = text
        viewModel.search(text, true)
        focusManager.clearFocus()
    }

    // The field stays at the top, and the content below it switches on whether query is empty.
    Column(Modifier.fillMaxSize().background(BgColor)) {
        // Typing searches live; the keyboard's search action also adds the query to the history.
        OutlinedTextField(
            value = query.value,
            onValueChange = {
                query.value = it
                viewModel.search(it)
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            placeholder = { Text(stringResource(R.string.search_apps_placeholder), fontSize = 14.sp, color = TextLight) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = TextLight) },
            trailingIcon = {
                if (query.value.isNotEmpty()) {
                    // Clearing also calls search with an empty string, so the view model is told
                    // about the empty field, while the history branch appears because query.value
                    // is now empty.
                    IconButton(onClick = {
                        query.value = ""
                        viewModel.search("")
                    }) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.clear), tint = TextLight)
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { submit(query.value) }),
            singleLine = true,
            shape = RoundedCornerShape(27.dp)
        )

        // The test is isEmpty, not isBlank, so a field that holds only spaces shows the results
        // branch.
        if (query.value.isEmpty()) {
            // An empty field shows the history and the popular keywords instead of results.
            LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                // The history header and rows appear only when there is history; the popular
                // searches section below is shown either way.
                if (searchHistory.isNotEmpty()) {
                    item {
                        Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("Search History", color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            // Clear All only calls the view model; the rows disappear when
                            // searchHistory emits an empty list.
                            TextButton(onClick = { viewModel.clearAllHistory() }) { Text("Clear All", color = AccentGreen) }
                        }
                    }
                    // The rows have no key, so they are tracked by position, and removing one
                    // entry shifts every row after it.
                    items(searchHistory) { entry ->
                        Row(
                            Modifier.fillMaxWidth().clickable { submit(entry) }.padding(start = 20.dp, end = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.History, contentDescription = null, tint = TextLight, modifier = Modifier.size(20.dp))
                            Spacer(Modifier.width(12.dp))
                            Text(entry, color = TextDark, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // This button takes its own click, so tapping the close icon removes
                            // the entry without also submitting it through the row's clickable.
                            IconButton(onClick = { viewModel.removeFromHistory(entry) }) {
                                Icon(Icons.Default.Close, contentDescription = "Remove $entry", tint = TextLight, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
                item {
                    Text("Popular Searches", color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp))
                }
                // PopularKeywordsItem gets the same MutableState that backs the field, so any
                // value it writes to query shows in the field and switches the branch above.
                item { PopularKeywordsItem(popularKeywords, viewModel, focusManager, query) }
            }
        } else {
            // The spinner sits above the result list instead of replacing it, so the earlier
            // results stay visible while a new search runs.
            if (isLoading) {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp), color = AccentGreen)
                }
            }
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The rows have no key, so each new results list is matched to the rows by
                // position.
                items(searchResults) { app ->
                    Row(Modifier.fillMaxWidth().clickable { onAppClick(app.id) }, verticalAlignment = Alignment.CenterVertically) {
                        AsyncImage(model = app.iconUrl, contentDescription = null, modifier = Modifier.size(50.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(app.name, color = TextDark, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The version gets a v in front, so 1.2.0 is shown as v1.2.0.
                            Text("v${app.version}", color = TextLight, fontSize = 12.sp, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows only the keyword's query text at 13sp in the default colour.
 */
@Composable
fun SearchKeywordLabel(keyword: SearchKeyword) {
    Text(keyword.query, fontSize = 13.sp)
}
