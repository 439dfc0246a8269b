package com.beltalix.app.ui.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows HTML text (tags rendered, entities decoded) cut to five lines, with "Read more" to show
 * all of it and "Show less" to fold it again. The toggle appears only when the text is cut.
 */
@Composable
fun ExpandableHtmlText(text: String, modifier: Modifier = Modifier) {
    var expanded by remember { mutableStateOf(false) }
    var isCut by remember { mutableStateOf(false) }
    val html = remember(text) { AnnotatedString.fromHtml(text) }

    Column(modifier) {
        Text(
            text = html,
            color = textDark,
            fontSize = 13.sp,
            lineHeight = 19.sp,
            maxLines = if (expanded) Int.MAX_VALUE else 5,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { if (!expanded) isCut = it.hasVisualOverflow }
        )
        if (isCut || expanded) {
            Text(
                if (expanded) "Show less" else "Read more",
                color = accentGreen,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 6.dp).clickable { expanded = !expanded }
            )
        }
    }
}
