/*
 * Brand colors as Compose Color values; the gray is parsed from a hex string.
 */
package com.dallatix.algawarning.compose.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.core.graphics.toColorInt

val MainGreen = Color(0xFF368EA1)
val MainGray = Color("#E1EBED".toColorInt())
val MainOrange = Color(0xFFE8833A)
