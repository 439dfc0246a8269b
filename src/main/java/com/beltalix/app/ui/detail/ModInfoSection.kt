package com.beltalix.app.ui.detail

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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beltalix.app.data.model.App

/**
 * A tinted card listing the mod's features, one per line with a check mark.
 */
@Composable
fun ModInfoSection(app: App) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = accentGreen.copy(alpha = 0.08f))
    ) {
        Column(Modifier.padding(12.dp)) {
            Text("MOD Info", fontWeight = FontWeight.Bold, color = accentGreen,
                style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // A null feature list draws only the title.
            app.modFeatures.orEmpty().forEach { feature ->
                Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = accentGreen, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(feature, color = textDark, fontSize = 13.sp)
                }
            }
        }
    }
}
