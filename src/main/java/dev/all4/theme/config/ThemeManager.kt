package dev.all4.theme.config

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dev.all4.theme.mapper.ThemeDensity

/**
 * Holds the current theme state. Every value is snapshot state, so composables that read it
 * recompose when it changes.
 */
object ThemeManager {
    var currentThemeId: KoreThemeId by mutableStateOf(KoreThemeId.DARK)
        private set
    var currentDensity: ThemeDensity by mutableStateOf(ThemeDensity.COMFORTABLE)
        private set
    var fontScale: FontScale by mutableStateOf(FontScale.NORMAL)
    var paddingLevel: Int by mutableIntStateOf(2)
    var cornerRadiusLevel: Int by mutableIntStateOf(2)

    fun setTheme(themeId: KoreThemeId) {
        currentThemeId = themeId
    }

    fun setDensity(density: ThemeDensity) {
        currentDensity = density
    }
}
