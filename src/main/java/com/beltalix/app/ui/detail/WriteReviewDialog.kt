package com.beltalix.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shows a review form, or a reply form when parentId is above zero. Replies hide the star row, so
 * their rating stays 0 when submitted.
 */
@Composable
internal fun WriteReviewDialog(
    apkTitle: String,
    isLoading: Boolean,
    error: String?,
    onSubmit: (Int, String, String, Int) -> Unit,
    onDismiss: () -> Unit,
    parentId: Int = 0,
    replyToName: String = ""
) {
    // A rating of 0 means no star is picked yet. A top-level review cannot be submitted until a
    // star from 1 to 5 is chosen, because the button stays disabled until then.
    val ratingState = androidx.compose.runtime.remember { androidx.compose.runtime.mutableIntStateOf(0) }
    var commentState by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
    var nameState by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
    // A null error means the field passed the last check. Errors are cleared only when Submit is
    // pressed, not while the user types.
    var nameError by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    var commentError by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<String?>(null) }

    // If replyToName is left at its default, the title ends after "Reply to ".
    val dialogTitle = if (parentId > 0) "Reply to $replyToName" else "Write a Review"

    androidx.compose.material3.AlertDialog(
        containerColor = com.beltalix.app.ui.theme.SurfaceColor,
        onDismissRequest = onDismiss,
        title = { androidx.compose.material3.Text(text = dialogTitle, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, color = com.beltalix.app.ui.theme.PrimaryText) },
        confirmButton = {
            androidx.compose.material3.Button(
                onClick = {
                    nameError = null
                    commentError = null
                    
                    var hasError = false
                    if (nameState.isBlank()) {
                        // Both checks always run, so the name error and the comment error can show
                        // together.
                        nameError = "Please enter your name"
                        hasError = true
                    }
                    if (commentState.isBlank()) {
                        commentError = "Please write a comment"
                        hasError = true
                    }
                    
                    if (!hasError) {
                        // Arguments go in the order rating, name, comment, parentId. The text is
                        // sent as typed, without trimming. The dialog does not close itself here;
                        // closing is left to the caller.
                        onSubmit(ratingState.intValue, nameState, commentState, parentId)
                    }
                },
                enabled = !isLoading && (parentId > 0 || ratingState.intValue > 0),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = com.beltalix.app.ui.theme.PrimaryGreen,
                    contentColor = Color.White,
                    disabledContainerColor = com.beltalix.app.ui.theme.PrimaryGreen.copy(alpha = 0.5f)
                )
            ) {
                // While isLoading is true the button is also disabled, which blocks a second
                // submit during a send.
                androidx.compose.material3.Text(if (isLoading) "Sending..." else "Submit")
            }
        },
        dismissButton = {
            androidx.compose.material3.TextButton(onClick = onDismiss, shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp)) {
                androidx.compose.material3.Text("Cancel", color = com.beltalix.app.ui.theme.SecondaryText)
            }
        },
        text = {
            androidx.compose.foundation.layout.Column(
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)
            ) {
                // Name input
                androidx.compose.material3.OutlinedTextField(
                    value = nameState,
                    onValueChange = { nameState = it },
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text("Name", color = com.beltalix.app.ui.theme.SecondaryText) },
                    placeholder = { androidx.compose.material3.Text("e.g. Nokia 3.1 C") },
                    singleLine = true,
                    isError = nameError != null,
                    supportingText = {
                        if (nameError != null) androidx.compose.material3.Text(nameError!!, color = com.beltalix.app.ui.theme.AccentOrange)
                        else androidx.compose.material3.Text("Your reviewer name", color = com.beltalix.app.ui.theme.SecondaryText)
                    }
                )

                // Star rating, only for top-level reviews
                if (parentId == 0) {
                    androidx.compose.foundation.layout.Column {
                        androidx.compose.material3.Text("Rating", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                        androidx.compose.foundation.layout.Row(
                            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start
                        ) {
                            // Tapping star i sets the rating to i. Stars 1 to i are then filled.
                            // For example, a rating of 3 shows stars 1 to 3 filled in orange and
                            // stars 4 and 5 outlined in gray.
                            for (i in 1..5) {
                                androidx.compose.material3.IconButton(
                                    onClick = { ratingState.intValue = i }
                                ) {
                                    androidx.compose.material3.Icon(
                                        imageVector = if (i <= ratingState.intValue) androidx.compose.material.icons.Icons.Default.Star else androidx.compose.material.icons.Icons.Default.StarBorder,
                                        contentDescription = "$i stars",
                                        tint = if (i <= ratingState.intValue) com.beltalix.app.ui.theme.AccentOrange else Color.Gray,
                                        modifier = androidx.compose.ui.Modifier.size(24.dp)
                                    )
                                }
                            }
                        }
                    }
                }

                // Comment input
                androidx.compose.material3.OutlinedTextField(
                    value = commentState,
                    onValueChange = { commentState = it },
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    label = { androidx.compose.material3.Text(if (parentId > 0) "Reply" else "Comment", color = com.beltalix.app.ui.theme.SecondaryText) },
                    minLines = 3,
                    isError = commentError != null,
                    supportingText = {
                        if (commentError != null) androidx.compose.material3.Text(commentError!!, color = com.beltalix.app.ui.theme.AccentOrange)
                    }
                )
            }
        }
    )
}
