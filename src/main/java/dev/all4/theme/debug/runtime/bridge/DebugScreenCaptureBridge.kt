package dev.all4.theme.debug.runtime.bridge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import dev.all4.theme.debug.runtime.capture.ScreenCaptureController
import dev.all4.theme.debug.runtime.controller.DebugController
import dev.all4.theme.debug.runtime.controller.GlobalDebugController

/**
 * Registers the screen capture capability with the
 * [DebugController].
 *
 * The bridge registers a suspending lambda that takes a screenshot
 * through [captureController], named "debug_screenshot" when no
 * name is given.
 *
 * @param captureController The capture controller used to take
 *   screenshots.
 * @param controller The debug controller to register with.
 *   Defaults to [GlobalDebugController.instance].
 */
@Composable
fun DebugScreenCaptureBridge(
    captureController: ScreenCaptureController,
    controller: DebugController =
        GlobalDebugController.instance,
) {
    // Only a different capture controller reruns this; passing a different debug controller does
    // not register with it.
    DisposableEffect(captureController) {
        controller.registerScreenCapturer { name ->
            captureController.captureScreenshot(
                name ?: "debug_screenshot",
            )
        }
        // Leaving composition unregisters nothing, so the capturer stays registered.
        onDispose {}
    }
}
