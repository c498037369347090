package dev.all4.theme.debug.runtime.capture

/**
 * Configuration for generating a theme comparison report.
 */
data class ThemeComparisonConfig(
    val title: String = "Theme Comparison",
    val subtitle: String? = null,
    val themes: List<ThemeVariant> = emptyList(),
    val screens: List<ScreenInfo> = emptyList(),
    val screenshotsBasePath: String = "screenshots"
)
