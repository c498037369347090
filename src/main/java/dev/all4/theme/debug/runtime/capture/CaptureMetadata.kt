/*
 * Groups five optional text values that describe a single capture.
 */
package dev.all4.theme.debug.runtime.capture

internal data class CaptureMetadata(
    val buildId: String?,
    val gitSha: String?,
    val route: String?,
    val theme: String?,
    val category: String?,
)
