/*
 * Fixed ARGB colour tokens created once as vals, so nothing here reads ThemeManager or changes
 * with the theme id.
 */
package dev.all4.theme.tokens

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens: a dark palette whose text colours stay readable on every surface.
 */
object ThemeColors {
    /**
     * The 0xFF alpha byte makes each token fully opaque.
     */
    val background = Color(0xFF101418)
    val surface0 = Color(0xFF161B21)
    val surface1 = Color(0xFF1D232B)
    val surface2 = Color(0xFF252C35)
    val surface3 = Color(0xFF2E3640)
    val textPrimary = Color(0xFFF2F4F7)
    val textSecondary = Color(0xFFC3CAD3)
    val textMuted = Color(0xFF98A2AE)
    val textDisabled = Color(0xFF6B7480)
    val borderSubtle = Color(0xFF3A434E)
    val borderStrong = Color(0xFF5F6B78)
    val accentPrimary = Color(0xFF6CB4FF)
    val accentSecondary = Color(0xFFC49BFF)
    val success = Color(0xFF5CCB7A)
    val warning = Color(0xFFFFC04D)
    val error = Color(0xFFFF6B6B)
    val info = Color(0xFF4DD0E1)
}
