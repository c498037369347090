package dev.all4.theme.debug.runtime.navigation

/**
 * Node in the navigation flow.
 */
data class NavigationNode(
    val id: String,
    val label: String,
    val screenshotPath: String? = null,
    val children: List<NavigationNode> = emptyList(),
    val metadata: Map<String, String> = emptyMap(),
)
