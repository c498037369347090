/*
 * Supplies fixed composable lambdas that each emit one row per motion duration or theme color
 * token, grouped by category so a panel can place a whole group as a single block. Rows appear in
 * the order of their calls, and each token is read when the lambda runs rather than when the
 * object is created, so the rows show the values current at composition.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.runtime.Composable
import dev.all4.theme.tokens.ThemeColors
import dev.all4.theme.tokens.ThemeDimensions

// Fixed content blocks for the motion and color token sections of the design helper panel.
object DesignHelperPanelRows {

    @JvmField
    val motionRows: @Composable () -> Unit = @Composable {
        // Labels are literal strings that sit beside the token reference, so renaming a token does
        // not change its label and both must be edited together.
        MotionRow("fast", ThemeDimensions.Motion.fastMs)
        MotionRow("normal", ThemeDimensions.Motion.normalMs)
        MotionRow("slow", ThemeDimensions.Motion.slowMs)
    }

    @JvmField
    val surfaceColorRows: @Composable () -> Unit = @Composable {
        // Adding a token to a group only needs another call here, because every caller composes
        // the whole lambda.
        ColorRow("background", ThemeColors.background)
        ColorRow("surface0", ThemeColors.surface0)
        ColorRow("surface1", ThemeColors.surface1)
        ColorRow("surface2", ThemeColors.surface2)
        ColorRow("surface3", ThemeColors.surface3)
    }

    @JvmField
    val textColorRows: @Composable () -> Unit = @Composable {
        ColorRow("textPrimary", ThemeColors.textPrimary)
        ColorRow("textSecondary", ThemeColors.textSecondary)
        ColorRow("textDisabled", ThemeColors.textDisabled)
    }

    @JvmField
    val borderColorRows: @Composable () -> Unit = @Composable {
        ColorRow("borderSubtle", ThemeColors.borderSubtle)
        ColorRow("borderStrong", ThemeColors.borderStrong)
    }

    @JvmField
    val accentColorRows: @Composable () -> Unit = @Composable {
        ColorRow("accentPrimary", ThemeColors.accentPrimary)
        ColorRow("accentSecondary", ThemeColors.accentSecondary)
    }

    @JvmField
    val statusColorRows: @Composable () -> Unit = @Composable {
        ColorRow("success", ThemeColors.success)
        ColorRow("warning", ThemeColors.warning)
        ColorRow("error", ThemeColors.error)
        ColorRow("info", ThemeColors.info)
    }
}
