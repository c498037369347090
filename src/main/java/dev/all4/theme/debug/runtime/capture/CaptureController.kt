package dev.all4.theme.debug.runtime.capture

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Captures a composable as a bitmap.
 */
public interface CaptureController {
    /** Shows [composable] and hands a bitmap of it to [onCaptured] once it has been drawn. */
    fun capture(composable: @Composable () -> Unit, onCaptured: (ImageBitmap) -> Unit)
}
