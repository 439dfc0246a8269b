/*
 * Renders the home screen's search header: a text field whose edits go both to the caller and to
 * HomeViewModel.search, and a results panel shown under it while the query is non-empty. The query
 * text lives with the caller, so the field shows only what comes back as searchQuery. The result
 * list and the isSearching flag also arrive as parameters and are not read from the view model
 * here. Tapping a result hands its app id to onAppClick, and the keyboard Search action hands the
 * whole query to onSearchSubmit.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.beltalix.app.R
import com.beltalix.app.data.model.App

/**
 * Each keystroke calls viewModel.search with the new text. The field is controlled by searchQuery,
 * so callers must update that value in onSearchQueryChange, or typed characters will not appear.
 */
@Composable
private fun HomeScreenContent(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    viewModel: HomeViewModel,
    homeSearchResults: List<App>,
    onAppClick: (String) -> Unit,
    isSearching: Boolean,
    onSearchSubmit: (String) -> Unit
) {
    // statusBarsPadding insets the whole column by the status bar height, so the search field
    // starts just below it on a white background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .statusBarsPadding()
    ) {
        // Search bar with drop shadow - positioned right under the status bar
        OutlinedTextField(
            value = searchQuery,
            onValueChange = {
                onSearchQueryChange(it)
                viewModel.search(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .height(54.dp)
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(27.dp),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                ),
            placeholder = {
                Text(
                    text = stringResource(R.string.search_apps_placeholder),
                    fontSize = 14.sp,
                    color = Color(0xFFAAAAAA)
                )
            },
            trailingIcon = {
                if (searchQuery.isNotEmpty()) {
                    // Clearing passes an empty string both to the caller and to the view model
                    // search. That also hides the results panel, which is shown only for non-empty
                    // queries.
                    IconButton(onClick = {
                        onSearchQueryChange("")
                        viewModel.search("")
                    }) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = stringResource(R.string.clear),
                            tint = Color(0xFF9E9E9E)
                        )
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    if (searchQuery.isNotBlank()) {
                        // Submit the query on keyboard search
                        onSearchSubmit(searchQuery)
                    }
                }
            ),
            singleLine = true,
            shape = RoundedCornerShape(27.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextDark,
                unfocusedTextColor = TextDark,
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                cursorColor = AccentGreen,
                focusedBorderColor = AccentGreen.copy(alpha = 0.5f),
                unfocusedBorderColor = Color.Transparent
            )
        )

        // Search suggestions dropdown below search bar
        if (searchQuery.isNotEmpty()) {
            // The height cap of 400dp makes a long result list scroll inside the LazyColumn
            // instead of growing the header. Only the bottom corners are rounded, so the panel
            // reads as hanging from the field. A whitespace-only query still opens this panel,
            // because it checks isNotEmpty. The Search key ignores that query, because it checks
            // isNotBlank.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 400.dp)
                    .padding(horizontal = 16.dp)
                    .zIndex(10f) // Ensure it appears above other content
                    .shadow(
                        elevation = 12.dp,
                        shape = RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp)
                    )
                    .background(
                        HeaderBlue,
                        RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp)
                    )
            ) {
                // Show loading indicator while searching
                if (isSearching) {
                    // Box stacks its children, so this bar is drawn over the top edge of the list
                    // rather than pushing it down.
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = AccentGreen
                    )
                }

                // The list is drawn whether or not isSearching is true, so whatever
                // homeSearchResults currently holds stays visible under the progress bar. An empty
                // list leaves only the panel background.
                LazyColumn {
                    // Items report the app id, which is what onAppClick expects.
                    items(homeSearchResults) { app ->
                        HomeSearchResultItem(app = app, onClick = { onAppClick(app.id) })
                    }
                }
            }
        }
    }
}
