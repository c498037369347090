package dev.all4.theme.debug.runtime.navigation

import kotlinx.serialization.Serializable

/**
 * The current navigation state: path, breadcrumb, back/forward targets, hints and the
 * node lists at each level.
 *
 * [primaryNodes] is the primary-level node list; [secondaryNodes] / [tertiaryNodes] are
 * the node lists at the current secondary / tertiary level. The current node's own title
 * is [currentPrimaryTitle] / [currentSecondaryTitle] / [currentTertiaryTitle].
 */
@Serializable
data class NavigationContext(
    val currentPath: String,
    val breadcrumb: String,
    val canGoBack: Boolean,
    val backPath: String?,
    val canGoForward: Boolean,
    val forwardPath: String?,
    val hints: List<String>,
    val currentPrimaryTitle: String = "",
    val currentSecondaryTitle: String = "",
    val currentTertiaryTitle: String? = null,
    val primaryNodes: List<NavOption> = emptyList(),
    val secondaryNodes: List<NavOption> = emptyList(),
    val tertiaryNodes: List<NavOption> = emptyList(),
)
