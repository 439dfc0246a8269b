/*
 * A Compose dialog collects a reviewer name, a comment and, for top-level reviews, a star rating
 * from 1 to 5, then hands them to a caller-supplied onSubmit callback. The form fields and their
 * validation messages live in remembered state inside the dialog, while isLoading comes from the
 * caller, which performs the actual sending. A parentId above zero switches the dialog into reply
 * mode: the title names the person being answered, the rating row is hidden and the submit button
 * no longer waits for a star. Validation runs only when submit is clicked, so messages appear
 * after an attempt and are cleared at the start of each retry.
 */
package com.beltalix.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltalix.app.ui.theme.AccentOrange
import com.beltalix.app.ui.theme.PrimaryGreen
import com.beltalix.app.ui.theme.PrimaryText
import com.beltalix.app.ui.theme.SecondaryText
import com.beltalix.app.ui.theme.SurfaceColor

/**
 * onSubmit receives the rating, name, comment and parentId in that order, and parentId defaults to
 * 0, which marks a top-level review rather than a reply.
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
    // A rating of 0 means no star has been chosen, and for a top-level review the submit button
    // stays disabled until a star sets it to a value from 1 to 5. Replies never change it, so they
    // are sent with a rating of 0.
    val ratingState = remember { mutableIntStateOf(0) }
    var commentState by remember { mutableStateOf("") }
    var nameState by remember { mutableStateOf("") }
    // Null means no message is shown. The submit handler sets these values, and the text fields
    // read them through isError and supportingText.
    var nameError by remember { mutableStateOf<String?>(null) }
    var commentError by remember { mutableStateOf<String?>(null) }

    val dialogTitle = if (parentId > 0) "Reply to $replyToName" else "Write a Review"

    AlertDialog(
        containerColor = SurfaceColor,
        onDismissRequest = onDismiss,
        title = { Text(text = dialogTitle, fontWeight = FontWeight.Bold, color = PrimaryText) },
        confirmButton = {
            Button(
                onClick = {
                    nameError = null
                    commentError = null
                    
                    var hasError = false
                    if (nameState.isBlank()) {
                        // Both checks always run, so a blank name and a blank comment are flagged
                        // together in one click. Input that contains only whitespace counts as
                        // blank.
                        nameError = "Please enter your name"
                        hasError = true
                    }
                    if (commentState.isBlank()) {
                        commentError = "Please write a comment"
                        hasError = true
                    }
                    
                    if (!hasError) {
                        // The values are passed on untrimmed. Nothing here closes the dialog or
                        // resets the fields, so that is left to the caller.
                        onSubmit(ratingState.intValue, nameState, commentState, parentId)
                    }
                },
                enabled = !isLoading && (parentId > 0 || ratingState.intValue > 0),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = PrimaryGreen,
                    contentColor = Color.White,
                    disabledContainerColor = PrimaryGreen.copy(alpha = 0.5f)
                )
            ) {
                // The label changes while the caller reports isLoading. The same flag disables the
                // button, so a second submit cannot be sent during a request.
                Text(if (isLoading) "Sending..." else "Submit")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, shape = RoundedCornerShape(12.dp)) {
                // Cancel calls the same onDismiss that runs when the dialog is dismissed from
                // outside.
                Text("Cancel", color = SecondaryText)
            }
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Name input
                OutlinedTextField(
                    value = nameState,
                    onValueChange = { nameState = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Name", color = SecondaryText) },
                    placeholder = { Text("e.g. Nokia 3.1 C") },
                    singleLine = true,
                    isError = nameError != null,
                    supportingText = {
                        if (nameError != null) Text(nameError!!, color = AccentOrange)
                        else Text("Your reviewer name", color = SecondaryText)
                    }
                )

                // Star rating, only for top-level reviews
                if (parentId == 0) {
                    // The rating row appears only when parentId is exactly 0, which matches the
                    // enabled check that drops the rating requirement for replies.
                    Column {
                        Text("Rating", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                        Row(
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Each star sets the rating to its own index. A star is filled and
                            // orange when its index is at or below the current rating: with a
                            // rating of 3, stars 1 to 3 are filled and stars 4 and 5 stay as gray
                            // outlines.
                            for (i in 1..5) {
                                IconButton(
                                    onClick = { ratingState.intValue = i }
                                ) {
                                    Icon(
                                        imageVector = if (i <= ratingState.intValue) Icons.Default.Star else Icons.Default.StarBorder,
                                        contentDescription = "$i stars",
                                        tint = if (i <= ratingState.intValue) AccentOrange else Color.Gray,
                                        modifier = Modifier.size(24.dp)
                                    )
                                }
                            }
                        }
                    }
                }

                // Comment input
                OutlinedTextField(
                    value = commentState,
                    onValueChange = { commentState = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(if (parentId > 0) "Reply" else "Comment", color = SecondaryText) },
                    minLines = 3,
                    isError = commentError != null,
                    supportingText = {
                        if (commentError != null) Text(commentError!!, color = AccentOrange)
                    }
                )
            }
        }
    )
}
