package dev.all4.theme.debug

/**
 * Dots per inch at a density of 1; measurements scale it by the screen density.
 */
internal val baseDpi: Float = getBaseDpi()
