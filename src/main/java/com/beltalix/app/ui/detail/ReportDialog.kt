package com.beltalix.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltalix.app.ui.theme.PrimaryGreen
import com.beltalix.app.ui.theme.PrimaryText
import com.beltalix.app.ui.theme.SecondaryText
import com.beltalix.app.ui.theme.SurfaceColor

/**
 * Asks for a reason (the first one is picked at the start) and a free description, and hands both
 * to onSubmit. Like WriteReviewDialog, it does not close itself; the caller does.
 */
@Composable
internal fun ReportDialog(onSubmit: (String, String) -> Unit, onDismiss: () -> Unit) {
    val reasons = listOf("Download link broken", "App not working", "Wrong information", "Malware or virus", "Other")
    var reason by remember { mutableStateOf(reasons[0]) }
    var description by remember { mutableStateOf("") }

    AlertDialog(
        containerColor = SurfaceColor,
        onDismissRequest = onDismiss,
        title = { Text("Report App", fontWeight = FontWeight.Bold, color = PrimaryText) },
        confirmButton = {
            Button(
                onClick = { onSubmit(reason, description) },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen, contentColor = Color.White)
            ) {
                Text("Submit")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, shape = RoundedCornerShape(12.dp)) {
                Text("Cancel", color = SecondaryText)
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                reasons.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().selectable(selected = reason == item, onClick = { reason = item }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = reason == item, onClick = null,
                            colors = RadioButtonDefaults.colors(selectedColor = PrimaryGreen))
                        Text(item, color = PrimaryText)
                    }
                }
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Description", color = SecondaryText) },
                    minLines = 3
                )
            }
        }
    )
}
