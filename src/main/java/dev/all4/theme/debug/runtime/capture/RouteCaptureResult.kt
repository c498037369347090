package dev.all4.theme.debug.runtime.capture

import dev.all4.theme.debug.runtime.commands.RouteData
import kotlinx.serialization.Serializable

/**
 * Result of capturing a single route.
 */
@Serializable
data class RouteCaptureResult(
    val route: RouteData,
    val result: CaptureResult,
    val captureName: String // Name used for this capture
)
