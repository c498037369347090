package dev.all4.theme.debug.components.inspector

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntRect

// ==================== Data Models ====================

internal data class AccessibilityProbeSnapshot(
    val id: String,
    val label: String,
    val boundsPx: IntRect,
    val foregroundColor: Color?,
    val backgroundColor: Color?,
    val focusOrder: Int?
)
