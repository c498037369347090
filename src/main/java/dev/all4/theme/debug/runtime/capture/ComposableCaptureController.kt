package dev.all4.theme.debug.runtime.capture

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * Holds a reference to a [GraphicsLayer] and exposes it as an [ImageBitmap] on demand.
 */
class ComposableCaptureController {
    internal var graphicsLayer: GraphicsLayer? = null

    /**
     * Returns null, never throws, when no layer is attached or toImageBitmap throws
     * IllegalStateException.
     */
    suspend fun capture(): ImageBitmap? {
        val layer = graphicsLayer ?: return null
        return try {
            layer.toImageBitmap()
        } catch (_: IllegalStateException) {
            null
        }
    }
}
