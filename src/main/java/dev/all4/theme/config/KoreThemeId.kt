package dev.all4.theme.config

/**
 * The themes the library can switch between; snapshots store the constant's name.
 */
enum class KoreThemeId {
    LIGHT,
    DARK,
    HIGH_CONTRAST,
}
