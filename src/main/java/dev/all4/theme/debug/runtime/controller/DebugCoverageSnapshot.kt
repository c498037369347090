package dev.all4.theme.debug.runtime.controller

import dev.all4.theme.debug.runtime.capture.NavigationCoverageReport
import kotlinx.serialization.Serializable

/**
 * Debug-only navigation coverage snapshot.
 */
@Serializable
data class DebugCoverageSnapshot(
    val stableId: String,
    val timestampEpochMs: Long,
    val report: NavigationCoverageReport,
)
