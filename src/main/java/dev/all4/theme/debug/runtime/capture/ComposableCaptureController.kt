/*
 * Renders a requested composable in place of normal content, records that drawing into a graphics
 * layer and passes the resulting bitmap to a callback. A capture call only stores a request in
 * Compose state. CapturableContent reads that state, swaps in the requested composable and signals
 * once it has been drawn. An effect then snapshots the layer, invokes the callback and clears the
 * request, so the usual content returns.
 */
package dev.all4.theme.debug.runtime.capture

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import kotlinx.coroutines.CompletableDeferred

/**
 * CaptureController の Composable 実装。
 *
 * `rememberComposableCaptureController` + `CapturableContent` 経由で
 * 生成されるコントローラーに capture 処理を注入します。
 */
public class ComposableCaptureController internal constructor() : CaptureController {

    /**
     * Assigned by CapturableContent on every composition, and null until then.
     */
    internal var graphicsLayer: GraphicsLayer? = null

    /** The pending [capture] request; while set, the bound CapturableContent shows its composable. */
    internal var request: CaptureRequest? by mutableStateOf(null)

    /**
     * Snapshots whatever the layer last recorded, yielding null when no layer is bound or the
     * conversion throws IllegalStateException.
     */
    suspend fun capture(): ImageBitmap? {
        val layer = graphicsLayer ?: return null
        return try {
            layer.toImageBitmap()
        } catch (_: IllegalStateException) {
            null
        }
    }

    /**
     * A second call before completion replaces the pending request, and the earlier callback then
     * never runs.
     */
    override fun capture(composable: @Composable () -> Unit, onCaptured: (ImageBitmap) -> Unit) {
        request = CaptureRequest(composable, onCaptured)
    }
}

internal class CaptureRequest(
    val composable: @Composable () -> Unit,
    val onCaptured: (ImageBitmap) -> Unit,
) {
    /** Completed by the first draw that recorded [composable] into the layer. */
    val drawn = CompletableDeferred<Unit>()
}

/**
 * コンポジションを跨いで保持される [ComposableCaptureController] を返します。
 */
@Composable
public fun rememberComposableCaptureController(): ComposableCaptureController {
    return remember { ComposableCaptureController() }
}

/**
 * [content] の描画を GraphicsLayer に記録し、その GraphicsLayer を [controller] に渡します。
 */
@Composable
public fun CapturableContent(
    controller: ComposableCaptureController,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val graphicsLayer = rememberGraphicsLayer()
    // Rebinding on each composition keeps the controller pointed at the current layer.
    controller.graphicsLayer = graphicsLayer
    // Reading the state here makes capture requests recompose this function.
    val request = controller.request

    Box(
        modifier = modifier.drawWithContent {
            // 内容をレイヤーに記録してから、そのレイヤーを描画する
            graphicsLayer.record { this@drawWithContent.drawContent() }
            // Drawing the layer after recording it keeps the content visible on screen.
            drawLayer(graphicsLayer)
            // The lambda holds this composition's request, so the draw already shows its
            // composable; later completions are ignored.
            request?.drawn?.complete(Unit)
        }
    ) {
        if (request != null) request.composable() else content()
    }

    if (request != null) {
        // Keying on the request cancels the wait when a newer request replaces it.
        LaunchedEffect(request) {
            request.drawn.await()
            controller.capture()?.let(request.onCaptured)
            // Runs even when no bitmap was produced, restoring the normal content.
            controller.request = null
        }
    }
}
