/*
 * Text styles in which title and mono are built once, while body, label and caption are rebuilt on
 * each call from ThemeManager.fontScale.
 */
package dev.all4.theme.tokens

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import dev.all4.theme.config.ThemeManager

/**
 * Text styles. The functions scale with [ThemeManager.fontScale]; title and mono stay fixed.
 */
object ThemeTypography {
    val title = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    val mono = TextStyle(fontSize = 12.sp, fontFamily = FontFamily.Monospace)

    /**
     * At LARGE, 14 sp times 1.15 gives 16.1 sp.
     */
    fun body(): TextStyle = TextStyle(fontSize = 14.sp * ThemeManager.fontScale.factor)

    fun label(): TextStyle =
        TextStyle(fontSize = 13.sp * ThemeManager.fontScale.factor, fontWeight = FontWeight.Medium)

    fun caption(): TextStyle = TextStyle(fontSize = 11.sp * ThemeManager.fontScale.factor)
}
