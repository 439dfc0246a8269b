/*
 * Shows the popular search keywords as a wrapping grid of chips within one lazy-list item. Tapping
 * a chip writes that keyword into the shared query state, passes it to the view model's search and
 * drops focus.
 */
package com.beltalix.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.SearchKeyword

/**
 * The keyword list arrives as a State and is read inside the body, so a new list value causes this
 * item to recompose.
 */
@Composable
fun LazyItemScope.PopularKeywordsItem(
    popularKeywords: State<List<SearchKeyword>>,
    viewModel: SearchViewModel,
    focusManager: FocusManager,
    query: MutableState<String>
) {
    // FlowRow starts a new line when the next chip no longer fits, with 8dp gaps both across and
    // down.
    FlowRow(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 0.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // An empty list leaves an empty row that still takes up the padded full width.
        popularKeywords.value.forEach { keyword ->
            // Tapping a keyword fills the query, runs the search and hides the keyboard
            val onClick = remember(keyword, viewModel, focusManager) {
                {
                    // The query is set before the search call, so the field matches the searched
                    // text.
                    query.value = keyword.query
                    viewModel.search(keyword.query, true)
                    focusManager.clearFocus()
                }
            }
            // The white container and 30%-alpha light-gray border are the chip's only styling
            // beyond its label.
            SuggestionChip(
                onClick = onClick,
                label = { SearchKeywordLabel(keyword) },
                shape = RoundedCornerShape(20.dp),
                colors = SuggestionChipDefaults.suggestionChipColors(
                    containerColor = Color.White,
                    labelColor = TextDark
                ),
                border = SuggestionChipDefaults.suggestionChipBorder(
                    enabled = true,
                    borderColor = Color.LightGray.copy(alpha = 0.3f)
                )
            )
        }
    }
}
