/*
 * Shows the review list for a detail screen: a header with a review count and a write button, then
 * either an empty-state message or each top-level comment followed by its direct replies.
 * ReviewTab groups the flat comments list by parentId and passes each entry to CommentItem, which
 * draws an initial avatar, the name, stars for top-level entries, the body with HTML stripped, and
 * a reply button. Every reply button reports the id of the thread's top-level comment, so threads
 * stay one level deep. No state is kept; the grouping is recomputed from comments on each
 * composition.
 */
package com.beltalix.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import com.beltalix.app.data.model.Comment

/**
 * Callers supply the full flat list; only entries with parentId 0, or whose parentId equals the id
 * of such an entry, are drawn. onReplyClick receives a top-level comment id, never a reply's id.
 */
@Composable
fun ReviewTab(
    comments: List<Comment>,
    onWriteReviewClick: () -> Unit,
    onReplyClick: (parentId: Int) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = "User Reviews",
                    color = textDark,
                    fontWeight = FontWeight.Bold
                )
                // The count includes replies, so 2 top-level comments with 3 replies show "5 total
                // reviews".
                Text(
                    text = "${comments.size} total reviews",
                    color = textLight,
                    fontSize = 12.sp
                )
            }
            Button(
                onClick = onWriteReviewClick,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentGreen)
            ) {
                Text("WRITE REVIEW")
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // An empty list shows only the placeholder text, with no list below the header.
        if (comments.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 40.dp),
                contentAlignment = Alignment.Center
            ) {
                Text("No reviews yet. Be the first!", color = textLight)
            }
        } else {
            // Top-level comments have no parent; replies are listed under them
            val topLevelComments = comments.filter { it.parentId == 0 }
            
            // Order follows the input list: top-level comments keep their relative order, and each
            // comment's replies appear directly under it in the order they occur in comments.
            Column {
                topLevelComments.forEach { topComment ->
                    CommentItem(
                        comment = topComment,
                        isReply = false,
                        onReplyClick = { onReplyClick(topComment.id) }
                    )
                    
                    // Show replies if any
                    val replies = comments.filter { it.parentId == topComment.id }
                    // The whole list is scanned once per top-level comment, so the work grows with
                    // top-level count times list size. A reply with id 12 under comment 7 still
                    // calls onReplyClick(7).
                    replies.forEach { reply ->
                        CommentItem(
                            comment = reply,
                            isReply = true,
                            onReplyClick = { onReplyClick(topComment.id) } // Keep reply reference to top parent
                        )
                    }
                }
            }
        }
    }
}

/**
 * isReply only changes styling and hides the stars; the click behavior comes entirely from the
 * onReplyClick lambda passed in.
 */
@Composable
fun CommentItem(
    comment: Comment,
    isReply: Boolean = false,
    onReplyClick: () -> Unit
) {
    // The two padding calls add up, so a reply is indented 40dp on the left with 2dp above and
    // below, while a top-level card has 6dp and no indent. Replies also get a grey fill and no
    // shadow.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (isReply) 2.dp else 6.dp)
            .padding(start = if (isReply) 40.dp else 0.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (isReply) Color(0xFFF1F3F4) else Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isReply) 0.dp else 1.dp)
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = if (isReply) 8.dp else 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(if (isReply) 24.dp else 32.dp)
                        .background(color = accentGreen.copy(alpha = 0.1f), shape = CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Only the first character of the name is shown, uppercased: "alice" gives
                    // "A", and an empty name leaves the circle blank.
                    Text(
                        text = comment.userName.take(1).uppercase(),
                        color = accentGreen,
                        fontSize = if (isReply) 10.sp else 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                Column {
                    Text(
                        text = comment.userName,
                        color = textDark,
                        fontSize = if (isReply) 12.sp else 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Replies carry no star row, so their rating value is never displayed.
                    if (!isReply) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Five stars are always drawn and the first rating of them are filled:
                            // rating 3 tints indices 0 to 2 with starAmber and dims 3 and 4. A
                            // rating of 0 or below dims all five, and one above 5 fills all five.
                            for (i in 0 until 5) {
                                Icon(
                                    imageVector = Icons.Default.Star,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = if (i < comment.rating) starAmber else textLight.copy(alpha = 0.3f)
                                )
                            }
                        }
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(if (isReply) 4.dp else 8.dp))
            
            // Parses the comment body as HTML so tags are dropped and entities decoded, for
            // example "a &amp; b <b>c</b>" becomes "a & b c". toString() discards the spans, so
            // bold or links are not rendered. The parse runs again on every recomposition.
            val cleanText = HtmlCompat.fromHtml(comment.text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            
            Text(
                text = cleanText,
                color = textDark,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
            
            // The box spans the full width so CenterEnd pins the reply button to the card's right
            // edge.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.CenterEnd
            ) {
                // Zero content padding with a 24dp height keeps the button compact instead of
                // taking the default button size.
                TextButton(
                    onClick = onReplyClick,
                    modifier = Modifier.height(24.dp),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text("REPLY", color = accentGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
