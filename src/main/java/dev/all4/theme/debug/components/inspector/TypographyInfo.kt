package dev.all4.theme.debug.components.inspector

/**
 * Typography token entry for debug inspector.
 */
data class TypographyInfo(
    val name: String,
    val fontFamily: String = "Default",
    val fontSize: String,
    val fontWeight: String = "Normal",
)
