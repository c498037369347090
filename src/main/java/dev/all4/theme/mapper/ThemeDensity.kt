package dev.all4.theme.mapper

/**
 * How tightly components are laid out.
 */
enum class ThemeDensity {
    COMPACT,
    COMFORTABLE,
    SPACIOUS,
}
