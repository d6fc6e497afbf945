/*
 * Shared colours, shapes and span styles for the Compose pages; colours are ARGB with the first
 * byte as alpha.
 */
package com.sy277.jp

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val CFF1414 = Color(0xFFFF1414)
val C2 = Color(0xFF222222)
val C3 = Color(0xFF333333)
val C6 = Color(0xFF666666)
val CE = Color(0xFFEEEEEE)
val CF3 = Color(0xFFF3F3F3)
val C80 = Color(0xFF808080)
val CFF9100 = Color(0xFFFF9100)
val CMain = Color(0xFF288DFF)
val black = Color(0xFF000000)
/**
 * Alpha 0x80 is about half opacity.
 */
val black50 = Color(0x80000000)
val white = Color(0xFFFFFFFF)

/**
 * An int argument is a percent of the shorter side, so 50 gives fully round, pill-shaped ends.
 */
val RCS = RoundedCornerShape(50)
val RCS3 = RoundedCornerShape(3.dp)
/**
 * Rounds only the two bottom corners.
 */
val RCS3B = RoundedCornerShape(bottomStart = 3.dp, bottomEnd = 3.dp)
val RCS10 = RoundedCornerShape(10.dp)

/**
 * Differs from normalSpanStyle only in colour.
 */
val highLightSpanStyle = SpanStyle(color = CMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
val normalSpanStyle = SpanStyle(color = C2, fontSize = 15.sp, fontWeight = FontWeight.Bold)
