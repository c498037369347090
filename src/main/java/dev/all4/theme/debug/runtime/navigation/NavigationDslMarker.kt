package dev.all4.theme.debug.runtime.navigation

/**
 * Marker de DSL para evitar vazamento de escopo.
 */
@DslMarker
annotation class NavigationDslMarker
