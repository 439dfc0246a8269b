/*
 * Draws the top block of the detail page for one app and ties its main button to the shared
 * download queue. The queue is collected from DownloadsViewModel, and whether the app is already
 * in it decides both the button's label and what a tap does. Report only calls back to the caller,
 * and the colours are the internal values declared in DetailScreen.
 */
package com.beltalix.app.ui.detail

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.beltalix.app.data.model.App
import com.beltalix.app.ui.components.RatingBar
import com.beltalix.app.ui.downloads.DownloadsViewModel

/**
 * Icon, name, developer, version, size and rating, then Download (or My Downloads once the app is
 * in the queue) and Report.
 */
@Composable
fun AppHeaderSection(
    app: App,
    downloadsViewModel: DownloadsViewModel,
    context: Context,
    onGoToDownloads: () -> Unit,
    onReport: () -> Unit
) {
    // Collected here, so the label switches as soon as the queue's contents include this app.
    val downloads by downloadsViewModel.downloads.collectAsState()
    // The queue keeps the app's id, while its name and URL may be rewritten for the file.
    val isQueued = downloads.any { it.app.id == app.id }

    Column(Modifier.padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An 80dp square icon with rounded corners, where Crop fills the square whatever the
            // image's shape.
            AsyncImage(
                model = app.iconUrl,
                contentDescription = null,
                modifier = Modifier.size(80.dp).clip(RoundedCornerShape(18.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(16.dp))
            Column {
                // Long names wrap to at most two lines and then end in an ellipsis, so the
                // developer and rating rows stay in place.
                Text(app.name, color = textDark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                // developer and size are nullable; a missing one is left out.
                app.developer?.let { Text(it, color = accentGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                // For example, version "1.2" with size "35 MB" gives "v1.2  •  35 MB", and with no
                // size it gives only "v1.2".
                Text(listOfNotNull("v${app.version}", app.size).joinToString("  •  "), color = textLight, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RatingBar(rating = app.rating, starSize = 14.dp, color = starAmber)
                    Spacer(Modifier.width(4.dp))
                    Text(app.rating.toString(), color = textDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // When the app is already queued, a tap goes to the downloads screen instead of adding
            // the app a second time.
            Button(
                onClick = { if (isQueued) onGoToDownloads() else downloadsViewModel.addDownload(context, app) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentGreen)
            ) {
                Text(if (isQueued) "My Downloads" else "Download", fontWeight = FontWeight.Bold)
            }
            // This only calls onReport; opening the dialog and sending the report are left to the
            // caller.
            OutlinedButton(onClick = onReport, shape = RoundedCornerShape(12.dp)) {
                Icon(Icons.Default.Flag, contentDescription = null, tint = textLight, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text("Report", color = textLight)
            }
        }
    }
}
