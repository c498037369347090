/*
 * Summarizes a route capture run: counts, disabled, failed and missing route paths, failure
 * messages and per-route results.
 */
package dev.all4.theme.debug.runtime.capture

import kotlinx.serialization.Serializable

/**
 * The serialization plugin needs RouteCaptureResult to be serializable too.
 */
@Serializable
data class NavigationCoverageReport(
    val totalRoutes: Int,
    val enabledRoutes: Int,
    val disabledRoutes: Int,
    val capturedRoutes: Int,
    val failedRoutes: Int,
    val disabledRoutePaths: List<String>,
    val failedRoutePaths: List<String>,
    val missingRoutePaths: List<String>,
    val failures: List<String>,
    val entries: List<RouteCaptureResult>,
)
