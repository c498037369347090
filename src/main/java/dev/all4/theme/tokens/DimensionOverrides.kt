/*
 * Holds one nullable Dp override per dimension token, each in its own snapshot state, so a
 * composable recomposes only for the overrides it reads. A getter such as
 * ThemeDimensions.Spacing.sm returns the override when one is set and its default otherwise.
 * Setting spacingSm to 12.dp makes sm 12.dp instead of 8.dp until the override is reset to null.
 */
package dev.all4.theme.tokens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp

/**
 * Runtime overrides of the dimension tokens; null means "no override". Snapshot state, so
 * composables reading a token recompose when its override changes.
 */
object DimensionOverrides {
    /**
     * Every override starts as null, so the defaults apply until something assigns a value.
     */
    var spacingXxs: Dp? by mutableStateOf(null)
    var spacingXs: Dp? by mutableStateOf(null)
    var spacingSm: Dp? by mutableStateOf(null)
    var spacingMd: Dp? by mutableStateOf(null)
    var spacingLg: Dp? by mutableStateOf(null)
    var spacingXl: Dp? by mutableStateOf(null)
    var spacingXxl: Dp? by mutableStateOf(null)
    var cornerXs: Dp? by mutableStateOf(null)
    var cornerSm: Dp? by mutableStateOf(null)
    var cornerMd: Dp? by mutableStateOf(null)
    var cornerLg: Dp? by mutableStateOf(null)
    var borderWidth: Dp? by mutableStateOf(null)
    var borderWidthThick: Dp? by mutableStateOf(null)
    var elevationXs: Dp? by mutableStateOf(null)
    var elevationSm: Dp? by mutableStateOf(null)
    var elevationMd: Dp? by mutableStateOf(null)
    var elevationLg: Dp? by mutableStateOf(null)
    var elevationXl: Dp? by mutableStateOf(null)
    var componentHeightButton: Dp? by mutableStateOf(null)
    var componentHeightInput: Dp? by mutableStateOf(null)
    var componentHeightTableRow: Dp? by mutableStateOf(null)
    var componentHeightSectionMargin: Dp? by mutableStateOf(null)
    var buttonPaddingHorizontal: Dp? by mutableStateOf(null)
    var buttonPaddingVertical: Dp? by mutableStateOf(null)
    var inputPaddingHorizontal: Dp? by mutableStateOf(null)
    var inputPaddingVertical: Dp? by mutableStateOf(null)
    var cardPadding: Dp? by mutableStateOf(null)

    /**
     * Clears every override one by one, so a field added above must also be added here or it will
     * survive a reset.
     */
    fun resetAll() {
        spacingXxs = null
        spacingXs = null
        spacingSm = null
        spacingMd = null
        spacingLg = null
        spacingXl = null
        spacingXxl = null
        cornerXs = null
        cornerSm = null
        cornerMd = null
        cornerLg = null
        borderWidth = null
        borderWidthThick = null
        elevationXs = null
        elevationSm = null
        elevationMd = null
        elevationLg = null
        elevationXl = null
        componentHeightButton = null
        componentHeightInput = null
        componentHeightTableRow = null
        componentHeightSectionMargin = null
        buttonPaddingHorizontal = null
        buttonPaddingVertical = null
        inputPaddingHorizontal = null
        inputPaddingVertical = null
        cardPadding = null
    }
}
