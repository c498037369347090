/*
 * Audits on-screen elements for touch-target size and color contrast. AccessibilityProbe wraps
 * content in a Box, reads its root bounds on each layout pass and upserts a snapshot into the
 * registrar found in a composition local. AccessibilityDebugOverlay provides that registrar,
 * backed by a snapshot state map, then draws its content followed by an outline, a size and
 * contrast label, and an optional focus badge for each registered probe. A probe registers only
 * inside an overlay's content, and it is removed when it leaves composition. Contrast uses the
 * WCAG relative luminance formula.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * NONE leaves content untouched, and REDUCED_CONTRAST makes the overlay draw a translucent gray
 * layer over its content.
 */
@ExperimentalThemeDebugApi
enum class LowVisionMode {
    NONE,
    REDUCED_CONTRAST,
}

/**
 * Null by default, so a probe composed outside any AccessibilityDebugOverlay finds no registrar
 * and all of its publish calls do nothing.
 */
private val LocalAccessibilityProbeRegistrar: ProvidableCompositionLocal<AccessibilityProbeRegistrar?> =
    compositionLocalOf { null }

/**
 * Registers one accessibility probe element.
 *
 * Usage:
 * `AccessibilityProbe(id = "cta/buy", label = "Buy", foregroundColor = fg, backgroundColor = bg, focusOrder = 1) { ... }`
 *
 * @param id Stable key distinguishing this probe from siblings.
 * @param label Debug-label text shown by the overlay above the instrumented element.
 * @param foregroundColor Foreground color used for the contrast check.
 * @param backgroundColor Background color the contrast is calculated against.
 * @param focusOrder Optional sequential focus index. Used by the overlay to order probes and to show `#N` badges.
 * @param modifier Optional modifier for the wrapping [Box].
 * @param content Composable content to measure.
 */
@ExperimentalThemeDebugApi
@Composable
fun AccessibilityProbe(
    id: String,
    label: String? = id,
    foregroundColor: Color? = null,
    backgroundColor: Color? = null,
    focusOrder: Int? = null,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val registrar = LocalAccessibilityProbeRegistrar.current
    // Holds the last measured root bounds and stays IntRect.Zero until the first layout pass,
    // which lets the SideEffect skip publishing before real bounds exist.
    val latestBounds = remember { mutableStateOf(IntRect.Zero) }

    // Keyed on registrar and id, so a change to either disposes the old effect, which removes the
    // old id from the old registrar before a new entry is published.
    DisposableEffect(registrar, id) {
        AccessibilityProbeDisposable(registrar, id)
    }

    // Publish updated config when inputs change even if bounds are unchanged.
    SideEffect {
        // Refreshes the snapshot with the bounds from the previous layout after a recomposition
        // that changes the label, colors or focus order but does not move the element.
        if (latestBounds.value != IntRect.Zero) {
            publish(
                registrar = registrar,
                id = id,
                label = label,
                foregroundColor = foregroundColor,
                backgroundColor = backgroundColor,
                focusOrder = focusOrder,
                bounds = latestBounds.value,
            )
        }
    }

    Box(
        modifier = modifier.onGloballyPositioned { coordinates ->
            val rect = coordinates.boundsInRoot().toIntRect()
            // Stores the bounds for the SideEffect, then publishes right away so the overlay sees
            // new positions without waiting for a recomposition.
            latestBounds.value = rect
            publish(
                registrar = registrar,
                id = id,
                label = label,
                foregroundColor = foregroundColor,
                backgroundColor = backgroundColor,
                focusOrder = focusOrder,
                bounds = rect,
            )
        },
    ) {
        content()
    }
}

/**
 * Runtime accessibility overlay for touch-target and low-contrast audits.
 *
 * Red highlights indicate touch targets smaller than [minTouchTarget], amber highlights indicate color pairs below [minContrastRatio],
 * and green highlights indicate probes that pass both checks.
 */
@ExperimentalThemeDebugApi
@Composable
fun AccessibilityDebugOverlay(
    modifier: Modifier = Modifier,
    minTouchTarget: Dp = 48.dp,
    minContrastRatio: Double = 4.5,
    lowVisionMode: LowVisionMode? = LowVisionMode.NONE,
    showLegend: Boolean = true,
    showFocusOrder: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // These three values match the literals passed to LegendSwatch in AccessibilityLegend, so a
    // change here needs the same change there.
    val outOfRangeColor = Color(0xFFD32F2F)
    val lowContrastColor = Color(0xFFF9A825)
    val passColor = Color(0xFF2E7D32)

    // Keyed by probe id, so upserting an existing id replaces that entry, and any change
    // recomposes the loop below that reads the map.
    val probes = remember { mutableStateMapOf<String, AccessibilityProbeSnapshot>() }
    // Remembered once, so probes see a stable instance and their DisposableEffect keyed on it does
    // not restart when the overlay recomposes.
    val registrar = remember {
        object : AccessibilityProbeRegistrar {
            override fun upsert(probe: AccessibilityProbeSnapshot) {
                probes[probe.id] = probe
            }

            override fun remove(id: String) {
                probes.remove(id)
            }
        }
    }
    val density = LocalDensity.current

    Box(modifier = modifier.fillMaxSize()) {
        // Draws the content first and then a 32% gray rect over it, washing colors toward gray;
        // only the content box gets this, not the outlines and labels drawn after it.
        val simulationModifier =
            if (lowVisionMode == LowVisionMode.REDUCED_CONTRAST) {
                Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        drawContent()
                        drawRect(Color.Gray.copy(alpha = 0.32f))
                    }
            } else {
                Modifier.fillMaxSize()
            }

        // Only content sees the registrar, so probes inside it report here while the overlay's own
        // boxes below stay outside the provider.
        CompositionLocalProvider(LocalAccessibilityProbeRegistrar provides registrar) {
            Box(modifier = simulationModifier) {
                content()
            }
        }

        // Probes without a focus order sort as Int.MAX_VALUE, after every numbered one. sortedBy
        // is stable, so ties keep their map order, and later entries are composed later and draw
        // on top.
        val orderedProbes = probes.values.sortedBy { it.focusOrder ?: Int.MAX_VALUE }

        orderedProbes.forEach { probe ->
            val width = with(density) { probe.boundsPx.width.toDp() }
            val height = with(density) { probe.boundsPx.height.toDp() }
            // Both sides must reach the minimum, so a 48x40 dp probe fails.
            val touchPass = width >= minTouchTarget && height >= minTouchTarget

            val fg = probe.foregroundColor
            val bg = probe.backgroundColor
            val contrastRatio =
                if (fg != null && bg != null) {
                    contrastRatioOf(fg, bg)
                } else {
                    null
                }
            // A probe missing either color has no ratio and passes the contrast check instead of
            // failing it.
            val contrastPass = contrastRatio == null || contrastRatio >= minContrastRatio

            // The touch check wins, so a probe failing both checks is drawn red, not amber.
            val lineColor =
                when {
                    !touchPass -> outOfRangeColor
                    !contrastPass -> lowContrastColor
                    else -> passColor
                }

            // Bounds are in root coordinates but the offset is relative to this overlay Box, so
            // outlines line up with probes when the overlay fills the root from its origin.
            Box(
                modifier =
                    Modifier
                        .offset { IntOffset(probe.boundsPx.left, probe.boundsPx.top) }
                        .width(width)
                        .height(height)
                        .border(2.dp, lineColor, RoundedCornerShape(3.dp))
                        .background(lineColor.copy(alpha = 0.08f)),
            )

            // For label Buy, bounds 132x56 px and ratio 4.5 this gives Buy | 132x56px |
            // contrast=4.50; format uses the default locale, so the separator may be a comma.
            val label =
                buildString {
                    append(probe.label)
                    append(" | ")
                    append("${probe.boundsPx.width}x${probe.boundsPx.height}px")
                    if (contrastRatio != null) {
                        append(" | contrast=")
                        append("%.2f".format(contrastRatio))
                    }
                }

            Box(
                modifier =
                    Modifier
                        .offset {
                            // Puts the chip 20 dp above the probe's top and clamps it at 0, so a
                            // probe near the top of the root keeps its label on screen by
                            // overlapping the probe.
                            IntOffset(
                                probe.boundsPx.left,
                                (probe.boundsPx.top - with(density) { 20.dp.roundToPx() }).coerceAtLeast(0),
                            )
                        }
                        .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
            ) {
                Text(text = label, color = Color.White, fontSize = 9.sp)
            }

            // Focus-order badge (top-left chip) — shown only when requested
            if (showFocusOrder && probe.focusOrder != null) {
                // Drawn after the label, so for a probe touching the root's top edge both start at
                // the same point and the badge covers the start of the label.
                Box(
                    modifier =
                        Modifier
                            .offset { IntOffset(probe.boundsPx.left, probe.boundsPx.top) }
                            .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                ) {
                    Text(text = "#${probe.focusOrder}", color = Color.Cyan, fontSize = 9.sp)
                }
            }
        }

        // Composed last, so the legend draws above every probe box.
        if (showLegend) {
            AccessibilityLegend(
                minTouchTarget = minTouchTarget,
                minContrastRatio = minContrastRatio,
                modifier = Modifier.align(Alignment.BottomStart).padding(8.dp),
            )
        }
    }
}

/**
 * Shows the thresholds the overlay was given: minContrastRatio with one decimal, and
 * minTouchTarget truncated to whole dp, so 47.9 dp shows as 47.
 */
@Composable
private fun AccessibilityLegend(
    minTouchTarget: Dp,
    minContrastRatio: Double,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier
                .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(8.dp))
                .padding(8.dp),
    ) {
        Text(text = "Accessibility Overlay", color = Color.White, fontSize = 11.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            LegendSwatch(Color(0xFF2E7D32))
            Text("pass (touch + contrast)", color = Color.White.copy(alpha = 0.9f), fontSize = 10.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            LegendSwatch(Color(0xFFF9A825))
            Text("contrast < ${"%.1f".format(minContrastRatio)}", color = Color.White.copy(alpha = 0.9f), fontSize = 10.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            LegendSwatch(Color(0xFFD32F2F))
            Text("touch target < ${minTouchTarget.value.toInt()}dp", color = Color.White.copy(alpha = 0.9f), fontSize = 10.sp)
        }
    }
}

@Composable
private fun LegendSwatch(color: Color) {
    Box(
        modifier =
            Modifier
                .padding(end = 6.dp)
                .width(10.dp)
                .height(10.dp)
                .background(color, RoundedCornerShape(2.dp)),
    )
}

/**
 * Truncates each edge toward zero rather than rounding, so a left edge at 10.9 px becomes 10 and
 * the width can be a pixel off from the measured size.
 */
private fun Rect.toIntRect(): IntRect {
    return IntRect(
        left = left.toInt(),
        top = top.toInt(),
        right = right.toInt(),
        bottom = bottom.toInt(),
    )
}

/**
 * The lighter luminance is always the numerator, so argument order does not matter; the result
 * runs from 1 for equal colors to 21 for black against white (1.05 / 0.05).
 */
private fun contrastRatioOf(
    foreground: Color,
    background: Color,
): Double {
    val l1 = relativeLuminance(foreground)
    val l2 = relativeLuminance(background)
    val lighter = max(l1, l2)
    val darker = min(l1, l2)
    return (lighter + 0.05) / (darker + 0.05)
}

/**
 * Linearizes each channel with the WCAG transfer curve and then weights it; alpha is never read,
 * so a translucent color is judged as if it were opaque.
 */
private fun relativeLuminance(color: Color): Double {
    fun Float.linearize(): Double {
        val v = toDouble()
        // At or below 0.03928 the channel is scaled linearly; above it the curve applies, so a
        // channel of 0.5 gives (0.555 / 1.055)^2.4, about 0.214.
        return if (v <= 0.03928) {
            v / 12.92
        } else {
            ((v + 0.055) / 1.055).pow(2.4)
        }
    }

    val r = color.red.linearize()
    val g = color.green.linearize()
    val b = color.blue.linearize()

    // White gives 1.0 and black 0.0, and green carries most of the weight.
    return 0.2126 * r + 0.7152 * g + 0.0722 * b
}

/**
 * Builds a new snapshot on each call and upserts it, doing nothing when there is no registrar; a
 * null label falls back to the id, so the overlay always has text to show.
 */
private fun publish(
    registrar: AccessibilityProbeRegistrar?,
    id: String,
    label: String?,
    foregroundColor: Color?,
    backgroundColor: Color?,
    focusOrder: Int?,
    bounds: IntRect,
) {
    registrar?.upsert(
        AccessibilityProbeSnapshot(
            id = id,
            label = label ?: id,
            boundsPx = bounds,
            foregroundColor = foregroundColor,
            backgroundColor = backgroundColor,
            focusOrder = focusOrder,
        ),
    )
}
