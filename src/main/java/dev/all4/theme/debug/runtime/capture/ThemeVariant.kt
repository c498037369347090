package dev.all4.theme.debug.runtime.capture

/**
 * A theme to include in a comparison, identified by [id] and shown as [displayName].
 */
data class ThemeVariant(
    val id: String,
    val displayName: String
)
