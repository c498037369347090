/*
 * Checks the inspector components by tapping them and by reading pixels of the drawn content view.
 * InspectableComponent opens a popup describing a component on tap and closes it on "Tap to
 * close". AccessibilityDebugOverlay outlines each probe by its touch-size and contrast checks,
 * labels sizes and contrast ratios, numbers probes in focus order and can veil the content.
 * MeasurementOverlay draws bottom and right rulers with a major tick at each inch. Pixel checks
 * draw the content view with snapshot, turn dp into pixels with pixelAt and compare colours with a
 * small tolerance.
 */
package dev.all4.theme.debug

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import dev.all4.theme.debug.components.inspector.AccessibilityDebugOverlay
import dev.all4.theme.debug.components.inspector.AccessibilityProbe
import dev.all4.theme.debug.components.inspector.ColorInfo
import dev.all4.theme.debug.components.inspector.ComponentInfo
import dev.all4.theme.debug.components.inspector.DimensionInfo
import dev.all4.theme.debug.components.inspector.InspectableComponent
import dev.all4.theme.debug.components.inspector.LowVisionMode
import dev.all4.theme.debug.components.inspector.MeasurementOverlay
import dev.all4.theme.debug.components.inspector.TypographyInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

@OptIn(ExperimentalThemeDebugApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InspectorTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * These are the outline colours the tests expect: red for a touch target under 48 dp, amber
     * for contrast under the minimum ratio, and green when both checks pass.
     */
    private val red = Color(0xFFD32F2F)
    private val amber = Color(0xFFF9A825)
    private val green = Color(0xFF2E7D32)

    @Test
    fun inspectableComponentOpensAndClosesItsPopup() {
        rule.setContent {
            InspectableComponent(
                ComponentInfo(
                    name = "CtaButton",
                    componentClass = "ui.Button",
                    colors = listOf(ColorInfo("container", Color(0x7FFF0000)), ColorInfo("content", Color.White, inherited = true)),
                    dimensions = listOf(DimensionInfo("height", 48.dp)),
                    typography = listOf(TypographyInfo("label", fontSize = "14sp", fontWeight = "Bold")),
                    customProperties = mapOf("state" to "enabled"),
                ),
            ) { Text("Buy") }
        }
        rule.onNodeWithText("Buy").performClick()
        // Colours are shown as ARGB hex, so the half-alpha red prints as #7FFF0000. An inherited
        // colour gets " ↑" after its name, and a Dp prints through its own toString as "48.0.dp".
        for (text in listOf("🔍 CtaButton", "ui.Button", "container", "#7FFF0000", "content ↑", "#FFFFFF", "height", "48.0.dp", "14sp", "Bold", "state", "enabled")) {
            rule.onNodeWithText(text).assertExists()
        }
        rule.onNodeWithText("Tap to close").performClick()
        rule.onNodeWithText("🔍 CtaButton").assertDoesNotExist()

        // After it has been closed, tapping the target again reopens the popup.
        rule.onNodeWithText("Buy").performClick()
        rule.onNodeWithText("🔍 CtaButton").assertExists()
    }

    @Test
    fun emptySectionsStayHidden() {
        rule.setContent { InspectableComponent(ComponentInfo("Bare")) { Text("Bare target") } }
        rule.onNodeWithText("Bare target").performClick()
        rule.onNodeWithText("🔍 Bare").assertExists()
        // With only a name given, headers for empty colour, dimension, typography and property
        // sections are not shown.
        for (header in listOf("Colors", "Dimensions", "Typography", "Properties")) {
            rule.onNodeWithText(header).assertDoesNotExist()
        }
    }

    @Test
    fun accessibilityOverlayOutlinesEachProbeByItsChecks() {
        var showLast by mutableStateOf(true)
        rule.setContent {
            AccessibilityDebugOverlay {
                Probe("small", 24.dp, y = 40.dp, focusOrder = 1)
                Probe("grey", 48.dp, y = 120.dp, fg = Color(0xFF777777), bg = Color(0xFF555555), focusOrder = 2)
                if (showLast) Probe("plain", 48.dp, y = 220.dp, fg = Color.Black, bg = Color.White, label = null)
            }
        }
        rule.waitForIdle()
        val shot = snapshot()
        // Every probe sits 40 dp from the left. Each check reads the outline one dp inside the
        // probe's bottom edge at its horizontal centre. The 24 dp probe is red, the grey-on-grey
        // probe is amber and black on white is green.
        assertColor(red, shot.pixelAt(40.dp + 12.dp, 40.dp + 24.dp - 1.dp))
        assertColor(amber, shot.pixelAt(40.dp + 24.dp, 120.dp + 48.dp - 1.dp))
        assertColor(green, shot.pixelAt(40.dp + 24.dp, 220.dp + 48.dp - 1.dp))

        val px = with(rule.density) { 48.dp.roundToPx() }
        // Labels give the size in pixels after rounding 48 dp at the current density, and the
        // contrast ratio with two decimals. Black on white reaches 21.00.
        rule.onNodeWithText("grey | ${px}x${px}px | contrast=1.66").assertExists()
        rule.onNodeWithText("plain | ${px}x${px}px | contrast=21.00").assertExists()
        // Probes given a focus order show "#n"; the plain probe has none.
        rule.onNodeWithText("#1").assertExists()
        rule.onNodeWithText("#2").assertExists()
        rule.onNodeWithText("contrast < 4.5").assertExists()
        rule.onNodeWithText("touch target < 48dp").assertExists()

        showLast = false
        // Removing a probe from the composition also removes its label.
        rule.onNodeWithText("plain", substring = true).assertDoesNotExist()
    }

    @Test
    fun touchFailureWinsAndThresholdsAreInclusive() {
        rule.setContent {
            // A minimum of 21.0 lets only black on white pass, so the test expects the threshold
            // to be inclusive, as 21.00 ≥ 21.0. "both" fails both checks yet is red, so the touch
            // failure outranks amber. 47 dp is red while 48 dp is green, so the size limit is
            // inclusive too.
            AccessibilityDebugOverlay(minContrastRatio = 21.0, showFocusOrder = false, showLegend = false) {
                Probe("both", 24.dp, y = 40.dp, fg = Color.Gray, bg = Color.Gray, focusOrder = 1)
                Probe("edge", 48.dp, y = 120.dp, fg = Color.Black, bg = Color.White)
                Probe("under", 47.dp, y = 220.dp)
            }
        }
        rule.waitForIdle()
        val shot = snapshot()
        assertColor(red, shot.pixelAt(40.dp + 12.dp, 40.dp + 24.dp - 1.dp))
        assertColor(green, shot.pixelAt(40.dp + 24.dp, 120.dp + 48.dp - 1.dp))
        assertColor(red, shot.pixelAt(40.dp + 23.dp, 220.dp + 47.dp - 1.dp))
        // showFocusOrder = false hides "#1" even though a focus order is given, and showLegend =
        // false hides the legend title.
        rule.onNodeWithText("#1").assertDoesNotExist()
        rule.onNodeWithText("Accessibility Overlay").assertDoesNotExist()
    }

    @Test
    fun reducedContrastVeilsOnlyTheContent() {
        rule.setContent {
            AccessibilityDebugOverlay(lowVisionMode = LowVisionMode.REDUCED_CONTRAST, showLegend = false) {
                Box(Modifier.offset(200.dp, 40.dp).size(40.dp).background(Color.White))
                Probe("ok", 48.dp, y = 120.dp)
            }
        }
        rule.waitForIdle()
        val shot = snapshot()
        // The expected pixel is white content under a Color.Gray veil at 0.32 alpha. Each channel
        // is 1 × 0.68 plus gray × 0.32, which is about 0.68 + 0.533 × 0.32 ≈ 0.85.
        val veiled = Color.Gray.copy(alpha = 0.32f)
        val expected = Color(
            red = 1f * 0.68f + veiled.red * 0.32f,
            green = 1f * 0.68f + veiled.green * 0.32f,
            blue = 1f * 0.68f + veiled.blue * 0.32f,
        )
        // (220, 60) dp is the centre of the white box placed at (200, 40) with a 40 dp side.
        assertColor(expected, shot.pixelAt(220.dp, 60.dp))
        // The probe's outline still reads as plain green, so the veil covers only the content, not
        // the overlay's own drawing.
        assertColor(green, shot.pixelAt(40.dp + 24.dp, 120.dp + 48.dp - 1.dp))
    }

    @Test
    fun measurementOverlayDrawsRulersAtInchTicks() {
        rule.setContent {
            MeasurementOverlay(Modifier.size(320.dp, 400.dp)) { Box(Modifier.size(320.dp, 400.dp).background(Color.White)) }
        }
        rule.waitForIdle()
        val shot = snapshot()
        val density = rule.density.density
        // On Android, 160 dp is one inch, so an inch in pixels is 160 × density. The bottom ruler
        // is taken to be 20 dp tall and the right ruler 30 dp wide.
        val inchPx = (160f * density).toInt()
        val bottom = (400 * density).toInt()
        val right = (320 * density).toInt()
        val rulerTop = bottom - (20 * density).toInt()
        // a major tick hangs from the bottom ruler's top edge at one inch
        assertEquals(Color.Blue, nearestPrimary(shot.getPixel(inchPx, rulerTop + 3)))
        // between ticks the ruler is only tinted
        assertTrue(Color(shot.getPixel(inchPx + inchPx / 8, rulerTop + 3)).red > 0.7f)
        // a major tick grows in from the right edge at one inch
        assertEquals(Color.Blue, nearestPrimary(shot.getPixel(right - 3, inchPx)))
        // both labels are drawn in light text in the middle of their rulers
        assertTrue(lightPixels(shot, right / 4, rulerTop + 2, right * 3 / 4, bottom - 2) > 20)
        // The right ruler's label is sought in the middle half of its 30 dp strip, two pixels in
        // from each edge.
        assertTrue(lightPixels(shot, right - (30 * density).toInt() + 2, bottom / 4, right - 2, bottom * 3 / 4) > 20)
    }

    @androidx.compose.runtime.Composable
    private fun Probe(id: String, size: Dp, y: Dp, fg: Color? = null, bg: Color? = null, focusOrder: Int? = null, label: String? = id) {
        AccessibilityProbe(id = id, label = label, foregroundColor = fg, backgroundColor = bg, focusOrder = focusOrder, modifier = Modifier.offset(40.dp, y)) {
            Box(Modifier.size(size))
        }
    }

    private fun snapshot(): Bitmap {
        // Drawing the content view into a fresh ARGB bitmap gives pixels that getPixel can read.
        val view = rule.activity.findViewById<View>(android.R.id.content)!!
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    private fun Bitmap.pixelAt(x: Dp, y: Dp): Int =
        with(rule.density) { getPixel(x.toPx().toInt(), y.toPx().toInt()) }

    private fun assertColor(expected: Color, actual: Int) {
        val e = expected.toArgb()
        // Only the red, green and blue bytes at shifts 16, 8 and 0 are compared, each within 6 of
        // the expected value. Alpha is ignored.
        val close = listOf(16, 8, 0).all { shift -> abs((e shr shift and 0xFF) - (actual shr shift and 0xFF)) <= 6 }
        assertTrue("expected ${Integer.toHexString(e)} got ${Integer.toHexString(actual)}", close)
    }

    private fun nearestPrimary(argb: Int): Color {
        val c = Color(argb)
        // A strongly blue pixel, with blue above 0.5 and red and green below 0.3, is treated as
        // pure blue so that smoothed tick edges still match.
        return if (c.blue > 0.5f && c.red < 0.3f && c.green < 0.3f) Color.Blue else c
    }

    /**
     * This counts near-white pixels, with every channel above 0.9, in the rectangle from left/top
     * up to but not including right/bottom.
     */
    private fun lightPixels(shot: Bitmap, left: Int, top: Int, right: Int, bottom: Int): Int =
        (left until right).sumOf { x -> (top until bottom).count { y -> Color(shot.getPixel(x, y)).let { it.red > 0.9f && it.blue > 0.9f && it.green > 0.9f } } }
}
