package dev.all4.theme.debug.runtime.capture

/**
 * Result of gallery generation
 *
 * @param success Whether gallery generation succeeded
 * @param totalScreenshots Total number of screenshots captured
 * @param successfulCaptures Number of screenshots successfully captured
 * @param failedCaptures Number of screenshots that failed to capture
 * @param reportPath Absolute path to the generated HTML report
 * @param errorMessage Error message if generation failed
 */
data class GalleryResult(
    val success: Boolean,
    val totalScreenshots: Int = 0,
    val successfulCaptures: Int = 0,
    val failedCaptures: Int = 0,
    val reportPath: String? = null,
    val errorMessage: String? = null
)
