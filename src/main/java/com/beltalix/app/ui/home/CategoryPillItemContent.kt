/*
 * Builds the item lambda for a lazy row of category pills, where each index picks a label from
 * items and draws it as a white rounded pill.
 */
package com.beltalix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Callers must pass indexes within 0 until items.size, since items[index] is read directly; a
 * click reports the label lowercased, so "Action" sends "action".
 */
fun categoryPillItemContent(
    items: List<String>,
    onCategoryClick: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val category = items[index]
    Box(
        modifier = Modifier
            .height(38.dp)
            .clip(RoundedCornerShape(19.dp))
            .background(Color.White)
            .clickable { onCategoryClick(category.lowercase()) }
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // The 19.dp corner radius is half the 38.dp height, giving the pill fully round ends
        // around this label.
        Text(
            category,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            color = TextDark
        )
    }
}
