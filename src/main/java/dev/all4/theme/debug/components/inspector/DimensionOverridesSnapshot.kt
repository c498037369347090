package dev.all4.theme.debug.components.inspector

import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import kotlinx.serialization.Serializable

/**
 * Flat, serializable snapshot of dimension overrides.
 *
 * Every field is optional; a null field means no override is set for it.
 *
 * Pure data, no behavior.
 */
@Serializable
@ExperimentalThemeDebugApi
data class DimensionOverridesSnapshot(
    val spacingXxs: Float? = null,
    val spacingXs: Float? = null,
    val spacingSm: Float? = null,
    val spacingMd: Float? = null,
    val spacingLg: Float? = null,
    val spacingXl: Float? = null,
    val spacingXxl: Float? = null,
    val cornerXs: Float? = null,
    val cornerSm: Float? = null,
    val cornerMd: Float? = null,
    val cornerLg: Float? = null,
    val borderWidth: Float? = null,
    val borderWidthThick: Float? = null,
    val elevationXs: Float? = null,
    val elevationSm: Float? = null,
    val elevationMd: Float? = null,
    val elevationLg: Float? = null,
    val elevationXl: Float? = null,
    val componentHeightButton: Float? = null,
    val componentHeightInput: Float? = null,
    val componentHeightTableRow: Float? = null,
    val componentHeightSectionMargin: Float? = null,
    val buttonPaddingHorizontal: Float? = null,
    val buttonPaddingVertical: Float? = null,
    val inputPaddingHorizontal: Float? = null,
    val inputPaddingVertical: Float? = null,
    val cardPadding: Float? = null,
)
