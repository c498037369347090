/*
 * Wraps arbitrary content in a box and overlays rulers along its bottom and right edges, labelled
 * with the box's size in pixels, centimetres and inches. The public composable records the
 * laid-out pixel size into state and derives an effective DPI from the base DPI and the current
 * density. The private rulers composable turns those two values into inch and centimetre figures
 * and draws quarter-inch tick marks. A small formatter builds each text label.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.all4.theme.debug.baseDpi

/**
 * Wraps [content] and draws horizontal/vertical rulers at the bottom/right edges.
 *
 * Measurements use the platform base DPI scaled by density
 * so cm/inch values reflect real-world size.
 */
@Composable
fun MeasurementOverlay(
    modifier: Modifier = Modifier,
    rulerColor: Color = Color.Blue.copy(alpha = 0.8f),
    textColor: Color = Color.White.copy(alpha = 0.9f),
    backgroundColor: Color = Color.Black.copy(alpha = 0.15f),
    content: @Composable BoxScope.() -> Unit,
) {
    // Starts at zero and is only filled in after the first layout pass, so the rulers appear one
    // recomposition later.
    var sizePx by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    // Recomputed only when the density factor changes. For example, a base of 160 at density 2.0
    // gives 320 pixels per inch.
    val effectiveDpi = remember(density.density) { baseDpi * density.density }

    Box(modifier.onGloballyPositioned { sizePx = it.size }) {
        content()

        // Skips drawing until a real size is known, which also avoids labelling a zero-sized box.
        if (sizePx.width > 0 && sizePx.height > 0) {
            Rulers(
                sizePx = sizePx,
                dpi = effectiveDpi,
                tickColor = rulerColor,
                textColor = textColor,
                bgColor = backgroundColor,
            )
        }
    }
}

/**
 * Draws both rulers inside the caller's BoxScope, so the two alignments place them against the
 * overlay's own edges.
 */
@Composable
private fun BoxScope.Rulers(
    sizePx: IntSize,
    dpi: Float,
    tickColor: Color,
    textColor: Color,
    bgColor: Color,
) {
    val textMeasurer = rememberTextMeasurer()

    // With 320 pixels per inch, a width of 960 px gives 3 in, and 3 × 2.54 gives 7.62 cm.
    val widthIn = sizePx.width / dpi
    val heightIn = sizePx.height / dpi
    val widthCm = widthIn * 2.54f
    val heightCm = heightIn * 2.54f
    val widthLabel = formatMetric(sizePx.width.toFloat(), widthCm, widthIn, "width")
    val heightLabel = formatMetric(sizePx.height.toFloat(), heightCm, heightIn, "height")

    // Horizontal ruler (bottom)
    Box(
        modifier =
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(20.dp)
                .background(bgColor),
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // Ticks are spaced by the canvas width. Because the ruler fills the overlay's width,
            // this matches the width in the label.
            val maxInches = size.width / dpi
            var inch = 0f
            while (inch <= maxInches) {
                val pos = inch * dpi
                // Marks a major tick at each whole inch. The step of 0.25 is exact in binary
                // floating point, so the sum reaches whole numbers exactly and the float modulo
                // compares cleanly to zero.
                val isMajor = (inch % 1f) == 0f
                // Tick lengths and stroke widths are raw pixel values, not dp.
                val tickLen = if (isMajor) 12f else 6f
                val stroke = if (isMajor) 2f else 1f
                drawLine(tickColor, Offset(pos, 0f), Offset(pos, tickLen), strokeWidth = stroke)
                inch += 0.25f
            }
            val textStyle =
                TextStyle(
                    color = textColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            val measured = textMeasurer.measure(widthLabel, textStyle)
            // Centres the label in the 20 dp strip using the measured text size.
            val x = (size.width - measured.size.width) / 2
            val y = (size.height - measured.size.height) / 2
            drawText(measured, topLeft = Offset(x.toFloat(), y.toFloat()))
        }
    }

    // Vertical ruler (right)
    Box(
        modifier =
            Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight()
                .width(30.dp)
                .background(bgColor),
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val maxInches = size.height / dpi
            var inch = 0f
            while (inch <= maxInches) {
                val pos = inch * dpi
                val isMajor = (inch % 1f) == 0f
                val tickLen = if (isMajor) 12f else 6f
                val stroke = if (isMajor) 2f else 1f
                // The ticks grow leftward from the right edge of the 30 dp strip. Their position
                // runs down from the top.
                drawLine(tickColor, Offset(size.width - tickLen, pos), Offset(size.width, pos), strokeWidth = stroke)
                inch += 0.25f
            }
        }

        // Rotated height label
        val density = LocalDensity.current
        // The label box is given the overlay's full height as its width and then rotated −90°, so
        // the label reads bottom to top along the whole ruler and is not clipped to 30 dp.
        Box(
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .graphicsLayer { rotationZ = -90f }
                    .requiredWidth(with(density) { sizePx.height.toDp() }),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(Modifier.fillMaxSize()) {
                val textStyle =
                    TextStyle(
                        color = textColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                val measured = textMeasurer.measure(heightLabel, textStyle)
                val x = (size.width - measured.size.width) / 2
                val y = (size.height - measured.size.height) / 2
                drawText(measured, topLeft = Offset(x.toFloat(), y.toFloat()))
            }
        }
    }
}

/**
 * Truncates the pixel count to an integer and rounds centimetres and inches to two decimals.
 * Kotlin's format uses the default locale, so the decimal separator can vary.
 */
private fun formatMetric(
    px: Float,
    cm: Float,
    inches: Float,
    label: String,
): String {
    val pxInt = px.toInt()
    val cmStr = "%.2f".format(cm)
    val inStr = "%.2f".format(inches)
    return "$label: $pxInt px | $cmStr cm | $inStr in"
}
