package dev.all4.theme.debug.runtime.navigation

/**
 * Configuration for navigation map generation.
 */
data class NavigationMapConfig(
    val title: String = "Navigation Map",
    val rootNodes: List<NavigationNode> = emptyList(),
    val screenshotsBasePath: String = "screenshots",
    val theme: String = "light",
)
