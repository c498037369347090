/*
 * Pairs a name with a Dp value and an inherited flag, false by default.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.ui.unit.Dp

data class DimensionInfo(
    val name: String,
    val value: Dp,
    val inherited: Boolean = false,
)
