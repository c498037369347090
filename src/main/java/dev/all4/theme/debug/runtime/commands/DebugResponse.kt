/*
 * Defines every reply a debug command can return as a sealed, serializable hierarchy, so
 * kotlinx.serialization encodes each subtype polymorphically with its SerialName as the type
 * discriminator value.
 */
package dev.all4.theme.debug.runtime.commands

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed class representing all possible debug API responses
 */
@Serializable
sealed class DebugResponse {
    /**
     * An object with no fields, so only its discriminator identifies it when encoded.
     */
    @Serializable
    @SerialName("pong")
    data object Pong : DebugResponse()

    @Serializable
    @SerialName("state")
    data class State(
        val currentRoute: String,
        val backStackSize: Int,
        val sidebarExpanded: Boolean,
    ) : DebugResponse()

    @Serializable
    @SerialName("routes")
    data class Routes(
        val routes: List<RouteData>,
    ) : DebugResponse()

    /**
     * Callers may omit data, which then defaults to null.
     */
    @Serializable
    @SerialName("success")
    data class Success(
        val message: String,
        val data: String? = null,
    ) : DebugResponse()

    @Serializable
    @SerialName("error")
    data class Error(
        val message: String,
    ) : DebugResponse()

    /**
     * Both optional fields default to null, and nothing here ties which one is set to the value of
     * success.
     */
    @Serializable
    @SerialName("screenshot_result")
    data class ScreenshotResult(
        val success: Boolean,
        val filePath: String? = null,
        val error: String? = null,
    ) : DebugResponse()

}
