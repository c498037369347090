/*
 * Registers an all-screens capture callback with the debug controller. When the controller invokes
 * it, routes are read fresh and passed, with the navigator, capturer and delay, to
 * captureAllScreensReport.
 */
package dev.all4.theme.debug.runtime.bridge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import dev.all4.theme.debug.runtime.capture.CaptureResult
import dev.all4.theme.debug.runtime.capture.captureAllScreensReport
import dev.all4.theme.debug.runtime.commands.RouteData
import dev.all4.theme.debug.runtime.controller.DebugController
import dev.all4.theme.debug.runtime.controller.GlobalDebugController

@Composable
public fun DebugAllScreensCaptureBridge(
    routeProvider: () -> List<RouteData>,
    navigator: suspend (String) -> Boolean,
    capturer: suspend (String) -> CaptureResult,
    controller: DebugController = GlobalDebugController.instance
) {
    // Keyed on Unit, so registration runs once each time this enters composition, and later
    // parameter changes are not registered again.
    DisposableEffect(Unit) {
        // A null outputDir yields a null buildId; for example, "caps/run7" gives "run7".
        controller.registerAllScreensCapturer { outputDir, delayMs ->
            // Run id is the last path segment of the output directory (either separator)
            val runId = outputDir
                ?.substringAfterLast('/')
                ?.substringAfterLast('\\')
            captureAllScreensReport(
                routes = routeProvider(),
                navigator = navigator,
                capturer = capturer,
                delayMs = delayMs,
                buildId = runId
            )
        }
        // Disposal does nothing, so the callback stays registered after this leaves composition.
        onDispose { /* keep registered */ }
    }
}
