/*
 * Tests the debug command controller end to end under Robolectric with native graphics. The first
 * two tests cover a controller with nothing registered and the decoding of commands from JSON. The
 * next test covers bridges registered from a live composition, which answer navigation, state,
 * screenshot and all-screens commands. The last two cover the capture overlay's shot and recording
 * buttons, and the capture of composable content into bitmaps. Commands that touch the UI go
 * through send, which runs them on a worker thread while pumpUntil advances the main looper so
 * that posted work and frames can finish. Every screenshot, sidecar and recording frame is written
 * into the temporary folder.
 */
package dev.all4.theme.debug

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.all4.theme.debug.runtime.bridge.DebugAllScreensCaptureBridge
import dev.all4.theme.debug.runtime.bridge.DebugNavigationBridge
import dev.all4.theme.debug.runtime.bridge.DebugNavigationConfig
import dev.all4.theme.debug.runtime.bridge.DebugScreenCaptureBridge
import dev.all4.theme.debug.runtime.capture.CapturableContent
import dev.all4.theme.debug.runtime.capture.CaptureResult
import dev.all4.theme.debug.runtime.capture.ComposableCaptureController
import dev.all4.theme.debug.runtime.capture.RecordingResult
import dev.all4.theme.debug.runtime.capture.ScreenCaptureController
import dev.all4.theme.debug.runtime.capture.ScreenCaptureOverlay
import dev.all4.theme.debug.runtime.capture.rememberComposableCaptureController
import dev.all4.theme.debug.runtime.commands.DebugCommand
import dev.all4.theme.debug.runtime.commands.DebugResponse
import dev.all4.theme.debug.runtime.commands.RouteData
import dev.all4.theme.debug.runtime.controller.DebugController
import dev.all4.theme.debug.runtime.controller.GlobalDebugController
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes view drawing produce real pixels, which the screenshot, recording and
 * bitmap assertions read back. The coroutine opt-in covers getCompleted in send.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DebugControllerTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * This folder is the output directory passed to every ScreenCaptureController in these tests.
     * Shots, sidecar JSON, frames and manifests land here and are removed after each test.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * These three routes cover each case that the all-screens capture counts. "home" is enabled
     * and navigable. "old" has false as its last argument and is reported among the disabled
     * routes. "ghost" is enabled, but both navigators in the composition test refuse it, which
     * produces the navigation_failed entry.
     */
    private val routes = listOf(
        RouteData("home", "main", "Main", "home", "Home", true),
        RouteData("old", "main", "Main", "old", "Old", false),
        RouteData("ghost", "lab", "Lab", "ghost", "Ghost", true),
    )

    /** Runs the command off the main thread, as a remote client would, while the UI keeps running. */
    private fun send(controller: DebugController, command: DebugCommand): DebugResponse {
        // The deferred is polled rather than awaited, so the test thread stays free to pump the
        // main looper while handleCommand runs on a Default worker.
        val answer = CoroutineScope(Dispatchers.Default).async { controller.handleCommand(command) }
        pumpUntil { answer.isCompleted }
        // getCompleted may only be called on a completed deferred, and pumpUntil has just
        // guaranteed that.
        return answer.getCompleted()
    }

    /** Lets the main looper run its posted work and frames until [condition] holds. */
    private fun pumpUntil(condition: () -> Boolean) {
        // With a 20 second deadline, a command that never completes fails with "timed out" instead
        // of hanging the run.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // In paused looper mode nothing on the main looper runs by itself. idleFor moves its
            // clock one 16 ms frame ahead and runs whatever falls due, and the short sleep lets
            // the worker thread progress between frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    @Test
    fun unregisteredHandlersAnswerWithErrorsAndTracesKeepStableIds() {
        // This is a fresh controller, separate from the global instance that the composition test
        // uses, so it has no handlers at all.
        val controller = DebugController()
        // There is one command per kind of handler. The expected messages below follow the same
        // order, each naming the missing handler followed by " not registered".
        val commands = listOf(
            DebugCommand.Navigate("home"), DebugCommand.Back, DebugCommand.Screenshot(), DebugCommand.ListRoutes,
            DebugCommand.GetState, DebugCommand.ToggleSidebar, DebugCommand.SetTheme("DARK"), DebugCommand.CaptureAllScreens(),
        )
        // The cast fails the test if any command answers with something other than Error. Plain
        // runBlocking is enough here because no UI work is involved.
        val errors = runBlocking { commands.map { (controller.handleCommand(it) as DebugResponse.Error).message } }
        assertEquals(
            listOf("Navigator", "Back handler", "Screen capturer", "Route provider", "State provider", "Sidebar toggler", "Theme changer", "All screens capturer")
                .map { "$it not registered" },
            errors,
        )
        // Ping needs no handler and always answers Pong.
        assertEquals(DebugResponse.Pong, runBlocking { controller.handleCommand(DebugCommand.Ping) })
        // The eight failures plus the ping make nine traces, so failed commands are traced as
        // well.
        assertEquals(9, controller.getCommandTraceCount())
        val last = controller.getCommandTraces(limit = 2)
        // A stable id is "cmd_" plus an eight-digit zero-padded sequence number. limit = 2 returns
        // the newest two traces, oldest first, with their success flags and snake_case command
        // types.
        assertEquals(listOf("cmd_00000008", "cmd_00000009"), last.map { it.stableId })
        assertEquals(listOf(false, true), last.map { it.success })
        assertEquals(listOf("capture_all_screens", "ping"), last.map { it.commandType })
        // A limit of zero gives an empty list, not the whole trace.
        assertEquals(emptyList<Any>(), controller.getCommandTraces(limit = 0))
        controller.clearCommandTraces()
        runBlocking { controller.handleCommand(DebugCommand.Ping) }
        // Clearing the traces does not reset the sequence, so the next ping becomes cmd_00000010
        // rather than cmd_00000001.
        assertEquals(listOf("cmd_00000010"), controller.getCommandTraces().map { it.stableId })
        // No all-screens capture has run yet, so there is no coverage snapshot.
        assertNull(controller.getCoverageSnapshot())
        // With no state provider, the snapshot id uses "no_route" and zeros.
        assertEquals("state_no_route_b0_s0_r0", controller.getNavigationSnapshot().stableId)
    }

    @Test
    fun commandsDecodeByTheirWireNames() {
        // The default Json instance is used, so these decodes rely on the "type" discriminator
        // carrying each command's wire name and on defaults for absent fields.
        val json = Json
        assertEquals(DebugCommand.Navigate("home/feed"), json.decodeFromString<DebugCommand>("""{"type":"navigate","path":"home/feed"}"""))
        assertEquals(DebugCommand.Screenshot(null), json.decodeFromString<DebugCommand>("""{"type":"screenshot"}"""))
        // delayMs is absent from the JSON, so the expected 500 comes from the command's default.
        assertEquals(DebugCommand.CaptureAllScreens("/sdcard/run-3", 500), json.decodeFromString<DebugCommand>("""{"type":"capture_all_screens","outputDir":"/sdcard/run-3"}"""))
        assertEquals(DebugCommand.Ping, json.decodeFromString<DebugCommand>("""{"type":"ping"}"""))
    }

    @Test
    fun bridgesRegisteredFromACompositionAnswerCommands() {
        // current is snapshot state, so an accepted navigation recomposes the "Screen …" text.
        // sidebar is a plain var that only the state provider reads.
        var current by mutableStateOf("home")
        var sidebar = false
        // Bridges register themselves with the global controller, so commands in this test go to
        // GlobalDebugController.instance.
        val controller = GlobalDebugController.instance
        rule.setContent {
            val view = LocalView.current
            val scope = rememberCoroutineScope()
            // The controller is remembered so that it survives recompositions caused by
            // navigation. It writes every shot into temp.root.
            val capture = androidx.compose.runtime.remember { ScreenCaptureController(view, temp.root, scope) }
            Box(Modifier.fillMaxSize().background(Color.White)) { Text("Screen $current") }
            // This navigator accepts every route path except "ghost" and sets current only when it
            // accepts. backHandler always returns false, which the controller reports as "Cannot
            // go back - at root".
            DebugNavigationBridge(
                DebugNavigationConfig(
                    navigator = { path -> (path in routes.filter { it.path != "ghost" }.map { it.path }).also { if (it) current = path } },
                    backHandler = { false },
                    routeProvider = { routes },
                    stateProvider = { DebugResponse.State(current, 1, sidebar) },
                    sidebarToggler = { sidebar = !sidebar },
                ),
            )
            DebugScreenCaptureBridge(capture)
            // The all-screens bridge has its own navigator that refuses only "ghost". "old" is
            // skipped because its route is disabled, not because navigation fails.
            DebugAllScreensCaptureBridge(
                routeProvider = { routes },
                navigator = { path -> (path != "ghost").also { if (it) current = path } },
                capturer = { capture.captureScreenshot(it) },
            )
        }
        // This confirms the first composition has run before any command is sent.
        rule.onNodeWithText("Screen home").assertExists()

        assertEquals(DebugResponse.Routes(routes), send(controller, DebugCommand.ListRoutes))
        assertEquals(DebugResponse.Success("Navigated to: old"), send(controller, DebugCommand.Navigate("old")))
        // ghost is listed by the route provider, but the navigator's false becomes an Error, not a
        // Success.
        assertEquals(DebugResponse.Error("Failed to navigate to: ghost"), send(controller, DebugCommand.Navigate("ghost")))
        assertEquals(DebugResponse.Error("Cannot go back - at root"), send(controller, DebugCommand.Back))
        assertEquals(DebugResponse.Success("Sidebar toggled"), send(controller, DebugCommand.ToggleSidebar))
        assertEquals(DebugResponse.State("old", 1, true), send(controller, DebugCommand.GetState))
        // The expected id matches the reported state: route old, b1 alongside the 1 given as the
        // second State field, s1 for the sidebar now open, and r3 for the three routes.
        assertEquals("state_old_b1_s1_r3", controller.getNavigationSnapshot().stableId)

        // The name passed with Screenshot becomes the file-name prefix, followed by "_" and a
        // suffix, with a .png extension.
        val shot = send(controller, DebugCommand.Screenshot("route_old__theme_dark")) as DebugResponse.ScreenshotResult
        assertTrue(shot.success)
        val png = File(shot.filePath!!)
        assertEquals(temp.root, png.parentFile)
        assertTrue(png.name.startsWith("route_old__theme_dark_") && png.name.endsWith(".png"))
        val picture = ImageIO.read(png)
        // The picture spans the full width of the content view. A pixel two in from the
        // bottom-right corner is the white background.
        assertEquals(rule.activity.findViewById<View>(android.R.id.content)!!.width, picture.width)
        assertEquals(Color.White.toArgb(), picture.getRGB(picture.width - 2, picture.height - 2))
        // A JSON sidecar with the same base name sits beside the PNG. It is expected to carry
        // route old and theme dark, matching the route_ and theme_ parts of the name.
        val sidecar = File(temp.root, png.nameWithoutExtension + ".json").readText()
        assertTrue(sidecar.contains("\"route\": \"old\"") && sidecar.contains("\"theme\": \"dark\""))

        // delayMs = 10 keeps the wait per route short. The last segment of outputDir, run-9,
        // appears as the build part of each capture name.
        val all = send(controller, DebugCommand.CaptureAllScreens(outputDir = "/sdcard/captures/run-9", delayMs = 10)) as DebugResponse.Success
        // Of three routes, two are enabled. home is captured, ghost fails to navigate and old is
        // listed as disabled, which gives 1 of 2 with failed=1 and disabled=1.
        assertEquals("Captured 1/2 enabled routes", all.message)
        assertTrue(all.data!!.startsWith("enabled=2, captured=1, failed=1, disabled=1, missing=0"))
        assertTrue(all.data!!.contains("disabled routes:\n- old") && all.data!!.contains("failures:\n- ghost: navigation_failed"))
        val coverage = controller.getCoverageSnapshot()!!
        assertTrue(coverage.stableId.matches(Regex("coverage_\\d{8}")))
        // The capture name joins key_value pairs with double underscores: category screens, then
        // route, tab and screen taken from the home RouteData, then build run-9.
        assertEquals("category_screens__route_home__tab_main__screen_home__build_run-9", coverage.report.entries[0].captureName)
        assertTrue(File(coverage.report.entries[0].result.filePath!!).exists())
        // current ends at "home", the only route the all-screens navigator accepted during the
        // run.
        assertEquals("home", current)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxxhdpi")
    fun overlayShotsAndRecordings() {
        var shot: CaptureResult? = null
        var stopped: RecordingResult? = null
        // The controller is assigned inside the composition so that the test can call
        // startRecording and stopRecording on it directly.
        lateinit var capture: ScreenCaptureController
        rule.setContent {
            val view = LocalView.current
            val scope = rememberCoroutineScope()
            capture = androidx.compose.runtime.remember { ScreenCaptureController(view, temp.root, scope) }
            // The overlay puts SHOT, REC and STOP buttons over the yellow content and reports
            // results only through these two callbacks.
            ScreenCaptureOverlay(controller = capture, onScreenshot = { shot = it }, onRecordingStopped = { stopped = it }) {
                Box(Modifier.size(200.dp).background(Color.Yellow))
            }
        }
        rule.onNodeWithText("SHOT").performClick()
        // The shot completes asynchronously, so the looper is pumped until the callback fires.
        pumpUntil { shot != null }
        assertTrue(File(shot!!.filePath!!).exists())

        rule.onNodeWithText("REC").performClick()
        pumpUntil { capture.isRecording.value }
        // A second start while a recording is running fails with this exact message and does not
        // disturb the first recording.
        val again = runBlocking { capture.startRecording() }
        assertEquals(CaptureResult(false, errorMessage = "Recording already in progress."), again)
        // The walk descends into subdirectories because frames go into a directory of their own
        // for each recording. At least two frames must exist before the recording is stopped.
        pumpUntil { temp.root.walk().count { it.name.startsWith("frame_") } >= 2 }
        rule.onNodeWithText("STOP").performClick()
        pumpUntil { stopped != null }

        val result = stopped!!
        assertTrue(result.success)
        val dir = File(result.directoryPath!!)
        // Frame files are named with five zero-padded digits starting at 00000. Their number on
        // disk equals frameCount, and manifest.json records the same count.
        val frames = dir.list()!!.filter { it.startsWith("frame_") }.sorted()
        assertEquals(result.frameCount, frames.size)
        assertEquals("frame_00000.png", frames.first())
        assertTrue(File(dir, "manifest.json").readText().contains("\"frameCount\": ${result.frameCount},"))
        // After the recording stops, the overlay shows REC again.
        rule.onNodeWithText("REC").assertExists()

        // Stopping when nothing is recording returns a failed result rather than throwing.
        assertEquals(RecordingResult(success = false, errorMessage = "Recording is not active."), runBlocking { capture.stopRecording() })
        // This view was never attached to a window. Both screenshot and recording on it report
        // success = false.
        val unattached = ScreenCaptureController(View(rule.activity), temp.root, CoroutineScope(Dispatchers.Default))
        assertFalse(runBlocking { unattached.captureScreenshot() }.success)
        assertFalse(runBlocking { unattached.startRecording() }.success)
    }

    @Test
    fun composableCaptureGivesBitmapsOfItsContent() {
        lateinit var controller: ComposableCaptureController
        rule.setContent {
            // The controller is bound to the CapturableContent that follows it in the same
            // composition.
            controller = rememberComposableCaptureController()
            CapturableContent(controller) { Box(Modifier.size(40.dp).background(Color.Red)) }
        }
        rule.waitForIdle()
        // A full window draw into a scratch bitmap runs before each capture so that the current
        // content has been drawn.
        drawRoot()
        assertEquals(Color.Red.toArgb(), centre(runBlocking { controller.capture() }!!))

        var handed: ImageBitmap? = null
        // This overload renders the given composable in place of the content and hands the result
        // to the callback. The final capture shows red again, so the swap lasts only for that
        // capture.
        controller.capture({ Box(Modifier.size(40.dp).background(Color.Blue)) }) { handed = it }
        rule.waitForIdle()
        drawRoot()
        rule.waitUntil(10_000) { handed != null }
        assertEquals(Color.Blue.toArgb(), centre(handed!!))
        rule.waitForIdle()
        drawRoot()
        assertEquals(Color.Red.toArgb(), centre(runBlocking { controller.capture() }!!))
    }

    private fun drawRoot() {
        val view = rule.activity.window.decorView
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * This returns the middle pixel as an ARGB int, which is compared with Color.toArgb values.
     */
    private fun centre(image: ImageBitmap): Int = image.asAndroidBitmap().let { it.getPixel(it.width / 2, it.height / 2) }
}
