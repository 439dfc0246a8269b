/*
 * Renders the "About this game" block of the detail list: a bold heading, an 8 dp gap, then a
 * full-width white card with rounded corners and slight elevation that holds the app's
 * description. As an extension on LazyItemScope, it can only be called from inside a lazy list
 * item.
 */
package com.beltalix.app.ui.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltalix.app.data.model.App

@Composable
internal fun LazyItemScope.AboutSection(app: App) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("About this game", fontWeight = FontWeight.Bold, color = textDark,
            style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        // The card only frames the text, and the 12 dp padding on the description keeps it off the
        // card edges.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            ExpandableHtmlText(app.description, modifier = Modifier.padding(12.dp))
        }
    }
}
