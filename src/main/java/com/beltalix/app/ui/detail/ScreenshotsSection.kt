/*
 * Shows a heading and a horizontally scrolling row of screenshot cards. Tapping a card writes its
 * index and a show flag into two state holders that the caller owns, so the caller can react to
 * the tapped image.
 */
package com.beltalix.app.ui.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import coil.compose.AsyncImage
import com.beltalix.app.data.model.App

/**
 * Callers must only use this when app.screenshots is non-null, because both the count and each
 * image are read with a non-null assertion.
 */
@Composable
internal fun LazyItemScope.ScreenshotsSection(
    app: App,
    selectedScreenshotIndex: MutableIntState,
    showScreenshotDialog: MutableState<Boolean>
) {
    Text("Screenshots", fontWeight = FontWeight.Bold, color = textDark,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp))
    LazyRow(
        modifier = Modifier,
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(app.screenshots!!.size) { index ->
            Card(shape = RoundedCornerShape(12.dp),
                modifier = Modifier
                    .height(180.dp)
                    .aspectRatio(0.6f)
                    .clickable {
                        // The index is set before the flag, so whatever reacts to the flag already
                        // sees the tapped screenshot.
                        selectedScreenshotIndex.intValue = index
                        showScreenshotDialog.value = true
                    }) {
                // Crop fills the fixed portrait card and trims the edges of any image with a
                // different shape.
                AsyncImage(app.screenshots!![index], null, contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize())
            }
        }
    }
}
