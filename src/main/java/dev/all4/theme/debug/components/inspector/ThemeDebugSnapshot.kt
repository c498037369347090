/*
 * Holds a serializable record of theme debug settings, including nested dimension overrides.
 */
package dev.all4.theme.debug.components.inspector

import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import kotlinx.serialization.Serializable

/**
 * Only schemaVersion has a default (1); every other field must be supplied.
 */
@ExperimentalThemeDebugApi
@Serializable
data class ThemeDebugSnapshot(
    val schemaVersion: Int = 1,
    val themeId: String,
    val density: String,
    val fontScale: String,
    val paddingLevel: Int,
    val cornerRadiusLevel: Int,
    val dimensions: DimensionOverridesSnapshot,
)
