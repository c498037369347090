/*
 * Serializable outcome of a capture: a success flag, plus an optional file path or error message.
 */
package dev.all4.theme.debug.runtime.capture

import kotlinx.serialization.Serializable

@Serializable
data class CaptureResult(
    val success: Boolean,
    val filePath: String? = null,
    val errorMessage: String? = null,
)
