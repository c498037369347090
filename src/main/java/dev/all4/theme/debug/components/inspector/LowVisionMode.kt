package dev.all4.theme.debug.components.inspector

import dev.all4.theme.debug.api.ExperimentalThemeDebugApi

/**
 * Marked ExperimentalThemeDebugApi, so every use is governed by that annotation.
 */
@ExperimentalThemeDebugApi
enum class LowVisionMode {
    NONE,
    REDUCED_CONTRAST,
}
