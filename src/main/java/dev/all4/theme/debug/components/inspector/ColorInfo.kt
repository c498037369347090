/*
 * Pairs a named color with a flag that marks it as inherited, false by default.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.ui.graphics.Color

data class ColorInfo(
    val name: String,
    val color: Color,
    val inherited: Boolean = false
)
