package dev.all4.theme.config

/**
 * Text size step; [factor] multiplies the base sizes of the typography tokens.
 */
enum class FontScale(val factor: Float) {
    SMALL(0.85f),
    NORMAL(1f),
    LARGE(1.15f),
    EXTRA_LARGE(1.3f),
}
