/*
 * Draws a secondary tab row whose selection lives in a caller-owned MutableIntState, so the row
 * reads and writes the same index the caller uses to choose which tab content to show.
 */
package com.beltalix.app.ui.detail

import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class SecondaryTabsItem(
    private val selectedTabIndex: MutableIntState,
    private val tabTitles: List<String>,
) {
    @Composable
    operator fun invoke() {
        // The selected index is read here and in the indicator, so any change to the state, from a
        // click or from the caller, moves the indicator and recolours the tabs on recomposition.
        SecondaryTabRow(
            selectedTabIndex = selectedTabIndex.value,
            containerColor = bgColor,
            contentColor = accentGreen,
            indicator = {
                TabRowDefaults.SecondaryIndicator(
                    Modifier.tabIndicatorOffset(selectedTabIndex.value),
                    color = accentGreen,
                )
            },
        ) {
            // Tabs are created in list order, so a title's position is the index it writes on
            // click; tapping the second title sets the state to 1, making only that tab
            // accentGreen and the others textLight.
            tabTitles.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTabIndex.value == index,
                    onClick = { selectedTabIndex.value = index },
                    text = {
                        Text(
                            title,
                            color = if (selectedTabIndex.value == index) accentGreen else textLight,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                )
            }
        }
    }
}
