/*
 * Holds one route's path, its tab and screen ids and titles, and whether it is enabled.
 */
package dev.all4.theme.debug.runtime.commands

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates a serializer covering all six constructor properties.
 */
@Serializable
data class RouteData(
    val path: String,
    val tabId: String,
    val tabTitle: String,
    val screenId: String,
    val screenTitle: String,
    val enabled: Boolean
)
