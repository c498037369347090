/*
 * Runs as a Robolectric test that hosts a Compose screen wrapped in capture, accessibility and
 * measurement overlays, registers the navigation and capture bridges, and sends a fixed list of
 * commands through GlobalDebugController, printing each request and response as JSON. Navigation
 * state lives in a NavigationTreeExplorer, and the navigator and back handler copy its path into
 * snapshot state so the route label recomposes. After the commands, successful captures are copied
 * into a theme/tab/screen folder layout, and gallery, comparison and navigation-map pages are
 * written beside them. The main looper only advances when the test pumps it, so every step waits
 * through pump.
 */
package dev.all4.theme.debug.example

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import dev.all4.theme.config.ThemeManager
import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import dev.all4.theme.debug.components.inspector.AccessibilityDebugOverlay
import dev.all4.theme.debug.components.inspector.AccessibilityProbe
import dev.all4.theme.debug.components.inspector.ColorInfo
import dev.all4.theme.debug.components.inspector.ComponentInfo
import dev.all4.theme.debug.components.inspector.DesignHelperPanel
import dev.all4.theme.debug.components.inspector.InspectableComponent
import dev.all4.theme.debug.components.inspector.MeasurementOverlay
import dev.all4.theme.debug.runtime.bridge.DebugAllScreensCaptureBridge
import dev.all4.theme.debug.runtime.bridge.DebugNavigationBridge
import dev.all4.theme.debug.runtime.bridge.DebugNavigationConfig
import dev.all4.theme.debug.runtime.bridge.DebugScreenCaptureBridge
import dev.all4.theme.debug.runtime.capture.GalleryConfig
import dev.all4.theme.debug.runtime.capture.GalleryHtmlGenerator
import dev.all4.theme.debug.runtime.capture.ScreenCaptureController
import dev.all4.theme.debug.runtime.capture.ScreenCaptureOverlay
import dev.all4.theme.debug.runtime.capture.ScreenInfo
import dev.all4.theme.debug.runtime.capture.ThemeComparatorGenerator
import dev.all4.theme.debug.runtime.capture.ThemeComparisonConfig
import dev.all4.theme.debug.runtime.capture.ThemeVariant
import dev.all4.theme.debug.runtime.commands.DebugCommand
import dev.all4.theme.debug.runtime.commands.DebugResponse
import dev.all4.theme.debug.runtime.commands.RouteData
import dev.all4.theme.debug.runtime.controller.GlobalDebugController
import dev.all4.theme.debug.runtime.navigation.NavNode
import dev.all4.theme.debug.runtime.navigation.NavigationMapConfig
import dev.all4.theme.debug.runtime.navigation.NavigationMapGenerator
import dev.all4.theme.debug.runtime.navigation.NavigationNode
import dev.all4.theme.debug.runtime.navigation.NavigationTreeExplorer
import dev.all4.theme.debug.runtime.navigation.setNavigation
import dev.all4.theme.tokens.ThemeColors
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * An app that wraps its screen in the debug overlays, registers the bridges and drives the
 * debug controller, with Robolectric as the Android host. Output goes to target/example-output.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class ExampleApp {
    /**
     * Four second-level screens result: home/feed, home/profile, settings/appearance and lab/beta.
     * The "lab" primary is disabled, so its route gets enabled = false and explorer.navigate
     * refuses any path under it.
     */
    private val explorer = NavigationTreeExplorer().apply {
        setNavigation {
            primary("home", "Home") {
                secondary("feed", "Feed")
                secondary("profile", "Profile")
            }
            primary("settings", "Settings") { secondary("appearance", "Appearance") }
            primary("lab", "Lab", enabled = false) { secondary("beta", "Beta") }
        }
    }

    /** One route per second-level screen, as the app's own router would list them. */
    private val routes = explorer.nodes.flatMap { tab ->
        tab.children.map { screen: NavNode ->
            RouteData("${tab.id}/${screen.id}", tab.id, tab.title, screen.id, screen.title, tab.enabled && screen.enabled)
        }
    }

    /**
     * Snapshot state, unlike the explorer's plain currentPath, so the "Route:" text recomposes
     * after each move.
     */
    private var currentPath by mutableStateOf("")

    /**
     * Shared by the navigation bridge and the all-screens bridge. For "home/profile" the explorer
     * resolves Home then Profile and returns true, and currentPath becomes "home/profile". For
     * "lab/beta" it returns false and currentPath is copied back unchanged.
     */
    private val navigator: suspend (String) -> Boolean = { path ->
        explorer.navigate(path).also { currentPath = explorer.currentPath }
    }

    @OptIn(ExperimentalThemeDebugApi::class, ExperimentalCoroutinesApi::class)
    @Test
    fun run() {
        // Deleted and recreated on every run, so captures from an earlier run never reach the
        // reports; the path is relative to the working directory.
        val output = File("target/example-output").absoluteFile.apply { deleteRecursively(); mkdirs() }
        // setup() drives the activity to resumed, so setContent composes once the looper is
        // pumped.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val view = LocalView.current
            val scope = rememberCoroutineScope()
            // remember keeps one controller across recompositions, and the overlay and both
            // capture bridges share it.
            val capture = remember { ScreenCaptureController(view, output, scope) }
            ScreenCaptureOverlay(controller = capture) {
                AccessibilityDebugOverlay {
                    MeasurementOverlay(Modifier.fillMaxSize()) {
                        Column(
                            Modifier.fillMaxSize().background(ThemeColors.background).padding(top = 56.dp, start = 16.dp, end = 40.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Text("Route: $currentPath", color = ThemeColors.textPrimary)
                            InspectableComponent(ComponentInfo("BuyButton", "ui.Button", listOf(ColorInfo("container", ThemeColors.accentPrimary)))) {
                                // Black text on accentPrimary gives the probe its first colour
                                // pair and the first focus position.
                                AccessibilityProbe("buy", "Buy", Color.Black, ThemeColors.accentPrimary, focusOrder = 1) {
                                    Text("Buy", color = Color.Black, modifier = Modifier.background(ThemeColors.accentPrimary).size(96.dp, 48.dp).padding(12.dp))
                                }
                            }
                            // A second probe with the disabled-text colour on surface3, second in
                            // focus order.
                            AccessibilityProbe("hint", "Hint", ThemeColors.textDisabled, ThemeColors.surface3, focusOrder = 2) {
                                Text("tiny hint", color = ThemeColors.textDisabled, modifier = Modifier.background(ThemeColors.surface3).align(Alignment.Center))
                            }
                            DesignHelperPanel()
                        }
                    }
                }
            }
            // The state reports 1 when the explorer can go back and 0 otherwise, with a fixed
            // false as the last field. The sidebar toggle does nothing here.
            DebugNavigationBridge(
                DebugNavigationConfig(
                    navigator = navigator,
                    backHandler = { explorer.back().also { currentPath = explorer.currentPath } },
                    routeProvider = { routes },
                    stateProvider = { DebugResponse.State(explorer.currentPath, if (explorer.context.canGoBack) 1 else 0, false) },
                    sidebarToggler = {},
                ),
            )
            DebugScreenCaptureBridge(capture)
            // Each route is captured under its own name through the same controller as the single
            // screenshot.
            DebugAllScreensCaptureBridge(routeProvider = { routes }, navigator = navigator, capturer = { capture.captureScreenshot(it) })
        }
        // The loop is do/while, so even with a condition that is already true one 16 ms frame runs
        // and the first composition happens.
        pump { true }

        // The order matters: Navigate runs before GetState and Screenshot, so both see
        // home/profile. It is the first move, so no path is pushed on the back stack and GetState
        // reports 0.
        val commands = listOf(
            DebugCommand.Ping,
            DebugCommand.ListRoutes,
            DebugCommand.Navigate("home/profile"),
            DebugCommand.GetState,
            DebugCommand.Screenshot("example_home_profile"),
            DebugCommand.CaptureAllScreens(outputDir = "${output.path}/run-1", delayMs = 200),
        )
        for (command in commands) {
            // The command is handled on Dispatchers.Default so the test thread stays free to pump
            // the main looper while the answer is pending.
            val answer = CoroutineScope(Dispatchers.Default).async { GlobalDebugController.instance.handleCommand(command) }
            // getCompleted throws unless the deferred has finished, so this wait must come before
            // the two prints.
            pump { answer.isCompleted }
            println("> ${Json.encodeToString(DebugCommand.serializer(), command)}")
            println("< ${Json.encodeToString(DebugResponse.serializer(), answer.getCompleted())}")
        }

        // Lay the captures out as <theme>/<tab>/<screen>.png, the paths the report pages use.
        val theme = ThemeManager.currentThemeId.name.lowercase()
        // The coverage snapshot comes from CaptureAllScreens, and only entries whose result
        // succeeded are laid out.
        val captured = GlobalDebugController.instance.getCoverageSnapshot()!!.report.entries.filter { it.result.success }
        for (entry in captured) {
            // With the default DARK theme, the home/profile capture lands at
            // dark/home/profile.png.
            File(entry.result.filePath!!).copyTo(File(output, "$theme/${entry.route.tabId}/${entry.route.screenId}.png"), overwrite = true)
        }
        // Each screen keeps its ids and title, with an empty composable.
        val screens = captured.map { ScreenInfo(it.route.screenId, it.route.tabId, it.route.screenTitle) {} }
        // A single variant whose id is the lowercased theme name and whose label is the constant
        // name.
        val themes = listOf(ThemeVariant(theme, ThemeManager.currentThemeId.name))
        File(output, "gallery.html").writeText(GalleryHtmlGenerator.generate(GalleryConfig(title = "Example", themes = themes, screens = screens)))
        // Base path "." because the pages sit at the output root, next to the theme folder.
        File(output, "comparison.html").writeText(
            ThemeComparatorGenerator.generate(ThemeComparisonConfig(title = "Example", themes = themes, screens = screens, screenshotsBasePath = ".")),
        )
        // Primaries are mapped with a null tab and so never get a screenshot. A child's path is
        // its parent id and its own id, and it is kept only if that file exists under the theme
        // folder, so a route without a capture gets null.
        fun mapNode(node: NavNode, tab: NavNode?): NavigationNode = NavigationNode(
            id = node.id,
            label = node.title,
            screenshotPath = tab?.let { "${it.id}/${node.id}.png" }?.takeIf { File(output, "$theme/$it").exists() },
            children = node.children.map { mapNode(it, node) },
        )
        File(output, "navigation-map.html").writeText(
            NavigationMapGenerator.generate(NavigationMapConfig(title = "Example", rootNodes = explorer.nodes.map { mapNode(it, null) }, screenshotsBasePath = ".", theme = theme)),
        )
        println("Example output: ${output.path}")
    }

    /** Lets the main looper run posted work and frames until [done] holds. */
    private fun pump(done: () -> Boolean) {
        // The deadline is 30 seconds; check throws IllegalStateException with "timed out" once it
        // passes.
        val end = System.currentTimeMillis() + 30_000
        do {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the main looper's clock by one 16 ms frame and runs the work due within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // The short sleep gives work on other threads time to progress between frames.
            Thread.sleep(5)
        } while (!done())
    }
}
