/*
 * Wraps any content in a Box and draws a small panel in its top-left corner whose two chips drive
 * a ScreenCaptureController. One chip takes a screenshot and hands the result to onScreenshot. The
 * other starts recording, or stops it and hands the result to onRecordingStopped. A single busy
 * flag disables both chips from the click until the launched coroutine finishes, so only one
 * controller call runs at a time.
 */
package dev.all4.theme.debug.runtime.capture

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun ScreenCaptureOverlay(
    modifier: Modifier = Modifier,
    controller: ScreenCaptureController = rememberScreenCaptureController(),
    panelColor: Color = Color.Black.copy(alpha = 0.6f),
    textColor: Color = Color.White,
    onScreenshot: (CaptureResult) -> Unit = {},
    onRecordingStopped: (RecordingResult) -> Unit = {},
    content: @Composable BoxScope.() -> Unit
) {
    val scope = rememberCoroutineScope()
    // Blocks further actions while a capture or recording operation is in flight.
    var busy by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        // Content is drawn first so the panel Row, declared after it, is drawn on top of it.
        content()
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .background(panelColor)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ActionChip(label = "SHOT", textColor = textColor, enabled = !busy) {
                // This repeats the enabled check for a click that arrives before recomposition has
                // applied enabled = false.
                if (busy) return@ActionChip
                busy = true
                scope.launch {
                    val result = controller.captureScreenshot()
                    onScreenshot(result)
                    busy = false
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // This single read decides the label, the color and which branch the click takes. The
            // click lambda captures the value from the last composition.
            val recording = controller.isRecording.value
            ActionChip(label = if (recording) "STOP" else "REC", textColor = if (recording) Color.Red else textColor, enabled = !busy) {
                if (busy) return@ActionChip
                busy = true
                scope.launch {
                    // The branch uses the captured value, so a click while recording stops the
                    // recording, and a click otherwise starts one.
                    if (recording) {
                        val result = controller.stopRecording()
                        onRecordingStopped(result)
                    } else {
                        controller.startRecording()
                    }
                    busy = false
                }
            }
        }
    }
}

@Composable
private fun ActionChip(
    label: String,
    textColor: Color,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // A disabled chip is shown at 0.4 alpha instead of 0.75. With clickable(enabled = false) it
    // also ignores taps.
    val background = if (enabled) Color.Black.copy(alpha = 0.75f) else Color.Black.copy(alpha = 0.4f)
    Box(
        modifier = Modifier
            .background(background)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        BasicText(
            text = label,
            style = TextStyle(color = textColor)
        )
    }
}
