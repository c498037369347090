package dev.all4.theme.debug.runtime.controller

import dev.all4.theme.debug.runtime.commands.DebugResponse
import dev.all4.theme.debug.runtime.commands.RouteData
import kotlinx.serialization.Serializable

/**
 * Debug-only navigation state snapshot.
 */
@Serializable
data class DebugNavigationSnapshot(
    val stableId: String,
    val timestampEpochMs: Long,
    val routes: List<RouteData>,
    val state: DebugResponse.State?,
)
