package dev.all4.theme.debug.runtime.capture

import androidx.compose.runtime.Composable

/**
 * Screen information for capture.
 *
 * @param id Unique screen identifier (e.g., "home_screen", "favorites")
 * @param category Screen category for organization (e.g., "main", "player", "settings")
 * @param displayName Human-readable screen name (auto-generated from id if not provided)
 * @param content Composable content to capture
 */
data class ScreenInfo(
    val id: String,
    val category: String,
    val displayName: String = id.replace("_", " ").replaceFirstChar { it.uppercase() },
    val content: @Composable () -> Unit
)
