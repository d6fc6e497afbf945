/*
 * Small Compose helpers shared by the pages: text with a size in sp and optional bold, plus an
 * overload taking any Number as size, truncated by toInt so 13.5 becomes 13; a click modifier; and
 * a round image loaded by Glide.
 */
package com.sy277.v31

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

@Composable
fun T(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified, fontSize: Int = 12, isBold: Boolean = false) {
    // fontWeight stays null unless isBold, so the text style's own weight applies.
    Text(text = text, modifier = modifier, color = color, fontSize = fontSize.sp, fontWeight = if (isBold) FontWeight.Bold else null)
}

/** T for the callers that name the font size `size`. */
@Composable
fun T(text: String, modifier: Modifier, color: Color, size: Number, isBold: Boolean = false) =
    T(text, modifier, color, size.toInt(), isBold)

/**
 * Forwards to clickable; with enabled false the node takes no clicks.
 */
fun Modifier.click(enabled: Boolean = true, onClick: () -> Unit): Modifier = clickable(enabled = enabled, onClick = onClick)

/** A round user icon loaded from the net. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun NetUserIcon(modifier: Modifier, url: String, size: Int) {
    // size is applied before the circle clip, and Crop fills that square so the picture is cut,
    // not stretched.
    GlideImage(model = url, contentDescription = null, modifier = modifier.size(size.dp).clip(CircleShape), contentScale = ContentScale.Crop)
}
