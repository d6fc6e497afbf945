/*
 * Pieces of the search-type tab row: a selectable text tab and a thin bar drawn between tabs.
 */
package com.sy277.v27.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sy277.jp.C6
import com.sy277.jp.CE
import com.sy277.jp.CMain
import com.sy277.v31.T

/** A search-type tab; the tab whose index is i is marked. */
@Composable
fun SearchType(text: String, index: Int, i: Int, onClick: () -> Unit) {
    // index == i sets three things together: the selected semantics, the colour passed to T, and
    // bold.
    T(text, Modifier.selectable(index == i, onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp), if (index == i) CMain else C6, 14, index == i)
}

@Composable
fun SearchTypeDivider() {
    // A 1 dp wide, 12 dp tall bar.
    Box(Modifier.width(1.dp).height(12.dp).background(CE))
}
