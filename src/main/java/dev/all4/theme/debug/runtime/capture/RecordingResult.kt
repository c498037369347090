package dev.all4.theme.debug.runtime.capture

/**
 * Result of ending a recording session.
 */
data class RecordingResult(
    val success: Boolean,
    val directoryPath: String? = null,
    val frameCount: Int = 0,
    val fps: Int = 0,
    val durationMs: Long = 0,
    val errorMessage: String? = null
)
