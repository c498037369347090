package dev.all4.theme.debug.runtime.capture

/**
 * スクリーンショットギャラリーの設定。
 */
public data class GalleryConfig(
    val title: String = "Screenshots Gallery",
    val subtitle: String? = null,
    val outputPath: String = "screenshots",
    val themes: List<ThemeVariant> = emptyList(),
    val screens: List<ScreenInfo> = emptyList(),
)
