package dev.all4.theme.tokens

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Dimension tokens. Spacing and corner values honour their [DimensionOverrides] counterpart.
 */
object ThemeDimensions {
    object Spacing {
        val xs: Dp get() = DimensionOverrides.spacingXs ?: 4.dp
        val sm: Dp get() = DimensionOverrides.spacingSm ?: 8.dp
        val md: Dp get() = DimensionOverrides.spacingMd ?: 16.dp
    }

    object CornerRadius {
        val md: Dp get() = DimensionOverrides.cornerMd ?: 8.dp
    }

    /** Animation durations in milliseconds. */
    object Motion {
        const val fastMs: Int = 150
        const val normalMs: Int = 300
        const val slowMs: Int = 500
    }
}
