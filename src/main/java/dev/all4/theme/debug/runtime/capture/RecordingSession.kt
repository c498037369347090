package dev.all4.theme.debug.runtime.capture

import java.io.File

/**
 * Internal state for an active recording session.
 */
internal data class RecordingSession(
    val dir: File,
    val fps: Int,
    val startTimeEpochMs: Long,
    val startTimeElapsedMs: Long,
    val namePrefix: String,
    val buildId: String?,
    val gitSha: String?,
    val route: String?,
    val theme: String?,
    val category: String?,
    var frameCount: Int = 0
)
