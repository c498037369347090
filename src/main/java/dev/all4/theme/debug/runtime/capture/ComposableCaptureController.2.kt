package dev.all4.theme.debug.runtime.capture

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.record
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer

/**
 * CaptureController の Composable 実装。
 *
 * `rememberComposableCaptureController` + `CapturableContent` 経由で
 * 生成されるコントローラーに capture 処理を注入します。
 */
public class ComposableCaptureController internal constructor() : CaptureController {

    /**
     * Null until a CapturableContent using this controller has been composed; it then holds that
     * call's layer.
     */
    internal var graphicsLayer: GraphicsLayer? = null

    override fun capture(composable: @Composable () -> Unit, onCaptured: (ImageBitmap) -> Unit) {
        // 描画内容は CapturableContent が graphicsLayer に記録します。
        // ここではインターフェース契約を満たすためのスケルトン実装です。
    }
}

/**
 * コンポジションを跨いで保持される [ComposableCaptureController] を返します。
 */
@Composable
public fun rememberComposableCaptureController(): ComposableCaptureController {
    // Remembered so the same instance, and the layer CapturableContent stores in it, survives
    // recomposition.
    val controller = remember { ComposableCaptureController() }
    return controller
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
    // Reassigned on every recomposition, so the controller always points at this call's current
    // layer.
    controller.graphicsLayer = graphicsLayer

    Box(
        modifier = modifier.drawWithContent {
            // 内容をレイヤーに記録してから、そのレイヤーを描画する
            record(graphicsLayer) { this@drawWithContent.drawContent() }
            // Recording alone puts nothing on screen; drawing the layer is what shows the content.
            drawLayer(graphicsLayer)
        }
    ) {
        content()
    }
}
