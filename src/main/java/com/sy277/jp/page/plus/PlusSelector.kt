/*
 * Draws one plan tile as a column inside a row; the caller decides whether it is selected and what
 * onClick does.
 */
package com.sy277.jp.page.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text
import androidx.compose.ui.unit.sp
import com.sy277.jp.C3
import com.sy277.jp.C80
import com.sy277.jp.CE
import com.sy277.jp.CFF1414
import com.sy277.jp.RCS10
import com.sy277.jp.white
import com.sy277.v31.T

/** A plan tile: days, price, an optional tag and, when oldPrice is not 0, that old price struck through. */
@Composable
fun RowScope.PlusSelector(days: Int, price: Int, tag: String, selected: Boolean, oldPrice: Int = 0, onClick: () -> Unit) {
    // weight(1f) gives every tile in the row an equal share of its width. background and border
    // come before selectable and padding, so the whole tile, its 6dp padding included, is the
    // touch target and the selected tile gets the red border.
    Column(
        modifier = Modifier
            .weight(1f)
            .height(110.dp)
            .background(if (selected) selectedBackground else white, RCS10)
            .border(1.dp, if (selected) CFF1414 else CE, RCS10)
            .selectable(selected, onClick = onClick)
            .padding(6.dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An empty tag draws nothing, and SpaceEvenly then spreads the remaining lines over the
        // 110dp.
        if (tag.isNotEmpty()) T(tag, Modifier.background(CFF1414, RCS10).padding(horizontal = 5.dp), white, 10)
        T("${days}天", Modifier, C3, 14, true)
        // Example: days 30, price 15 and oldPrice 25 show 30天, ¥15 and a struck-through ¥25.
        T("¥$price", Modifier, CFF1414, 18, true)
        if (oldPrice != 0) Text("¥$oldPrice", color = C80, fontSize = 11.sp, textDecoration = TextDecoration.LineThrough)
    }
}

/**
 * Private to this file and used only for selected tiles.
 */
private val selectedBackground = Color(0xFFFFF3E0)
