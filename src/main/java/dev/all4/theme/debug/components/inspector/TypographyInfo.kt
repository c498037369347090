package dev.all4.theme.debug.components.inspector

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Typography token entry for debug inspector.
 */
@StabilityInferred(parameters = 1)
data class TypographyInfo(
    val name: String,
    val fontFamily: String = "Default",
    val fontSize: String,
    val fontWeight: String = "Normal",
)
