/*
 * Passes debug commands to UI-side handlers that are registered later as lambdas, and keeps a
 * bounded history of each command with its response. handleCommand first publishes the command to
 * lastCommand and the commands flow. It then sends it to a private handler, which returns an Error
 * response if its lambda has not been registered, and finally appends a trace entry. The
 * capture-all-screens path also keeps the latest coverage report as a snapshot.
 * getNavigationSnapshot builds a view from the route and state providers without running a
 * command.
 */
package dev.all4.theme.debug.runtime.controller

import dev.all4.theme.debug.runtime.capture.CaptureResult
import dev.all4.theme.debug.runtime.capture.NavigationCoverageReport
import dev.all4.theme.debug.runtime.commands.DebugCommand
import dev.all4.theme.debug.runtime.commands.DebugResponse
import dev.all4.theme.debug.runtime.commands.RouteData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Central controller for debug operations.
 * Receives debug commands and executes them.
 *
 * Architecture:
 * - Uses lambdas for late binding to UI components
 * - Provides StateFlow for UI state observation
 */
class DebugController {
    
    // Lambda callbacks for various operations
    private var navigator: (suspend (String) -> Boolean)? = null
    /**
     * A false result is reported as being at the root, so the handler should return false only
     * when there is nothing to pop.
     */
    private var backHandler: (suspend () -> Boolean)? = null
    private var screenCapturer: (suspend (String?) -> CaptureResult)? = null
    private var routeProvider: (() -> List<RouteData>)? = null
    private var stateProvider: (() -> DebugResponse.State)? = null
    private var sidebarToggler: (suspend () -> Unit)? = null
    private var themeChanger: (suspend (String) -> Boolean)? = null
    /**
     * Receives the optional output directory and the per-screen delay in milliseconds, both passed
     * unchanged from the CaptureAllScreens command.
     */
    private var allScreensCapturer: (suspend (String?, Long) -> NavigationCoverageReport)? = null
    /**
     * Holds entries oldest first, and recordTrace caps it at MAX_TRACE_ENTRIES.
     */
    private val commandTraces = mutableListOf<DebugCommandTraceEntry>()
    /**
     * Incremented before each entry, so the first trace gets sequence 1; clearCommandTraces does
     * not reset it, so ids keep rising after a clear.
     */
    private var traceSequence = 0L
    /**
     * Counts capture-all runs that returned a report, and is never reset.
     */
    private var coverageSequence = 0L
    private var lastCoverageSnapshot: DebugCoverageSnapshot? = null

    // Flow for command events
    private val _commands = MutableSharedFlow<DebugCommand>()
    /**
     * The shared flow has no replay or extra buffer, so commands emitted while nothing collects
     * are dropped, and late subscribers never see earlier commands.
     */
    val commands: Flow<DebugCommand> = _commands.asSharedFlow()
    
    // State for UI
    private val _isConnected = MutableStateFlow(false)
    /**
     * Changes only through setConnected; handleCommand runs regardless of this value.
     */
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()
    
    /**
     * Set before the handler runs, so it already shows a command that is still executing or whose
     * handler throws.
     */
    private val _lastCommand = MutableStateFlow<DebugCommand?>(null)
    val lastCommand: StateFlow<DebugCommand?> = _lastCommand.asStateFlow()
    
    // =========================================================================
    // Registration Methods
    // =========================================================================
    
    fun registerNavigator(handler: suspend (String) -> Boolean) {
        // Each register call replaces any previous handler of the same kind, and there is no way
        // to unregister one.
        navigator = handler
    }
    
    fun registerBackHandler(handler: suspend () -> Boolean) {
        backHandler = handler
    }
    
    fun registerScreenCapturer(handler: suspend (String?) -> CaptureResult) {
        screenCapturer = handler
    }
    
    fun registerRouteProvider(provider: () -> List<RouteData>) {
        routeProvider = provider
    }
    
    fun registerStateProvider(provider: () -> DebugResponse.State) {
        stateProvider = provider
    }
    
    fun registerSidebarToggler(handler: suspend () -> Unit) {
        sidebarToggler = handler
    }
    
    fun registerThemeChanger(handler: suspend (String) -> Boolean) {
        themeChanger = handler
    }

    fun registerAllScreensCapturer(handler: suspend (String?, Long) -> NavigationCoverageReport) {
        allScreensCapturer = handler
    }
    
    /**
     * Only updates the observable flag, with no other side effect.
     */
    fun setConnected(connected: Boolean) {
        _isConnected.value = connected
    }
    
    // =========================================================================
    // Command Handling
    // =========================================================================
    
    /**
     * Execute a debug command and return the response.
     */
    suspend fun handleCommand(command: DebugCommand): DebugResponse {
        _lastCommand.value = command
        // With no buffer, emit suspends until every active collector has taken the command, so a
        // slow collector delays the handler below.
        _commands.emit(command)
        
        // This when is exhaustive over DebugCommand, so a new command type needs a branch here and
        // in commandType.
        val response = when (command) {
            is DebugCommand.Navigate -> handleNavigate(command.path)
            is DebugCommand.Back -> handleBack()
            is DebugCommand.Screenshot -> handleScreenshot(command.name)
            is DebugCommand.ListRoutes -> handleListRoutes()
            is DebugCommand.GetState -> handleGetState()
            is DebugCommand.ToggleSidebar -> handleToggleSidebar()
            is DebugCommand.SetTheme -> handleSetTheme(command.theme)
            is DebugCommand.CaptureAllScreens -> handleCaptureAllScreens(command.outputDir, command.delayMs)
            is DebugCommand.Ping -> DebugResponse.Pong
        }

        // Runs only after the handler returns; if a registered lambda throws, the exception
        // propagates and no trace is recorded.
        recordTrace(command, response)
        return response
    }
    
    private suspend fun handleNavigate(path: String): DebugResponse {
        // Every handler follows this pattern: an unregistered lambda yields an Error response
        // instead of an exception.
        val nav = navigator ?: return DebugResponse.Error("Navigator not registered")
        return if (nav(path)) {
            DebugResponse.Success("Navigated to: $path")
        } else {
            DebugResponse.Error("Failed to navigate to: $path")
        }
    }
    
    private suspend fun handleBack(): DebugResponse {
        val handler = backHandler ?: return DebugResponse.Error("Back handler not registered")
        return if (handler()) {
            DebugResponse.Success("Navigated back")
        } else {
            DebugResponse.Error("Cannot go back - at root")
        }
    }
    
    private suspend fun handleScreenshot(name: String?): DebugResponse {
        val capturer = screenCapturer ?: return DebugResponse.Error("Screen capturer not registered")
        val result = capturer(name)
        // The capture outcome is copied into a ScreenshotResult rather than an Error, so the trace
        // marks it successful even when result.success is false.
        return DebugResponse.ScreenshotResult(
            success = result.success,
            filePath = result.filePath,
            error = result.errorMessage,
        )
    }
    
    private fun handleListRoutes(): DebugResponse {
        val provider = routeProvider ?: return DebugResponse.Error("Route provider not registered")
        return DebugResponse.Routes(provider())
    }
    
    private fun handleGetState(): DebugResponse {
        val provider = stateProvider ?: return DebugResponse.Error("State provider not registered")
        // The provider already returns a State response, so it is passed through as is.
        return provider()
    }
    
    private suspend fun handleToggleSidebar(): DebugResponse {
        val toggler = sidebarToggler ?: return DebugResponse.Error("Sidebar toggler not registered")
        // The toggler reports nothing back, so Success is returned whenever it completes.
        toggler()
        return DebugResponse.Success("Sidebar toggled")
    }
    
    private suspend fun handleSetTheme(theme: String): DebugResponse {
        val changer = themeChanger ?: return DebugResponse.Error("Theme changer not registered")
        return if (changer(theme)) {
            DebugResponse.Success("Theme changed to: $theme")
        } else {
            DebugResponse.Error("Failed to change theme to: $theme")
        }
    }

    private suspend fun handleCaptureAllScreens(outputDir: String?, delayMs: Long): DebugResponse {
        val capturer = allScreensCapturer ?: return DebugResponse.Error("All screens capturer not registered")
        val coverage = capturer(outputDir, delayMs)
        // Incremented before the id is built, so the first snapshot is coverage_00000001.
        coverageSequence++
        lastCoverageSnapshot = DebugCoverageSnapshot(
            stableId = "coverage_${coverageSequence.toString().padStart(8, '0')}",
            timestampEpochMs = System.currentTimeMillis(),
            report = coverage,
        )

        // Entries without a file path, for example failed captures, add nothing to the files
        // section.
        val outputs = coverage.entries.mapNotNull { it.result.filePath }
        // For example, 5 enabled routes with 4 captured and 1 failed give a first line of
        // "enabled=5, captured=4, failed=1, disabled=0, missing=0", followed only by the failures
        // and files sections. Each section is preceded by a blank line.
        val details = buildString {
            append(
                "enabled=${coverage.enabledRoutes}, captured=${coverage.capturedRoutes}, " +
                    "failed=${coverage.failedRoutes}, disabled=${coverage.disabledRoutes}, " +
                    "missing=${coverage.missingRoutePaths.size}"
            )
            // Ends the summary line; trim() later removes the trailing newline when no section
            // follows.
            appendLine()

            if (coverage.disabledRoutePaths.isNotEmpty()) {
                appendLine()
                appendLine("disabled routes:")
                coverage.disabledRoutePaths.forEach { appendLine("- $it") }
            }
            if (coverage.missingRoutePaths.isNotEmpty()) {
                appendLine()
                appendLine("missing routes:")
                coverage.missingRoutePaths.forEach { appendLine("- $it") }
            }
            if (coverage.failures.isNotEmpty()) {
                appendLine()
                appendLine("failures:")
                coverage.failures.forEach { appendLine("- $it") }
            }
            if (outputs.isNotEmpty()) {
                appendLine()
                appendLine("files:")
                outputs.forEach { appendLine(it) }
            }
        }.trim()

        // With the numbers above, the message reads "Captured 4/5 enabled routes", and the full
        // breakdown goes in data.
        return DebugResponse.Success(
            message = "Captured ${coverage.capturedRoutes}/${coverage.enabledRoutes} enabled routes",
            data = details,
        )
    }

    /**
     * Returns the newest `limit` entries in oldest-first order; a limit larger than the history
     * returns everything, and zero or a negative limit returns an empty list.
     */
    fun getCommandTraces(limit: Int = DEFAULT_TRACE_LIMIT): List<DebugCommandTraceEntry> {
        if (limit <= 0) return emptyList()
        return commandTraces.takeLast(limit)
    }

    fun getCommandTraceCount(): Int = commandTraces.size

    /**
     * Empties the history but keeps traceSequence, so new entries do not reuse old ids.
     */
    fun clearCommandTraces() {
        commandTraces.clear()
    }

    /**
     * Null until the first capture-all run returns a report, and replaced by each later run.
     */
    fun getCoverageSnapshot(): DebugCoverageSnapshot? = lastCoverageSnapshot

    fun getNavigationSnapshot(): DebugNavigationSnapshot {
        // Missing providers give an empty route list and a null state rather than an error.
        val routes = routeProvider?.invoke().orEmpty()
        val state = stateProvider?.invoke()
        return DebugNavigationSnapshot(
            stableId = buildNavigationStableId(state, routes.size),
            timestampEpochMs = System.currentTimeMillis(),
            routes = routes,
            state = state,
        )
    }

    /**
     * Called once per handled command, including Ping, and never for a command whose handler
     * threw.
     */
    private fun recordTrace(command: DebugCommand, response: DebugResponse) {
        traceSequence++
        commandTraces += DebugCommandTraceEntry(
            stableId = "cmd_${traceSequence.toString().padStart(8, '0')}",
            sequence = traceSequence,
            timestampEpochMs = System.currentTimeMillis(),
            commandType = commandType(command),
            responseType = responseType(response),
            success = response !is DebugResponse.Error,
            command = command,
            response = response,
        )

        // Keep only the most recent entries
        if (commandTraces.size > MAX_TRACE_ENTRIES) {
            // One removal is enough because each call adds exactly one entry, so the size never
            // exceeds MAX_TRACE_ENTRIES.
            commandTraces.removeAt(0)
        }
    }

    /**
     * For example, route "settings/theme", a back stack of 2, an expanded sidebar and 12 routes
     * give "state_settings_theme_b2_s1_r12". The id depends only on state, so identical states
     * share an id.
     */
    private fun buildNavigationStableId(state: DebugResponse.State?, routeCount: Int): String {
        val routePart = state?.currentRoute
            ?.let(::sanitizeForStableId)
            ?: "no_route"
        val backStackPart = state?.backStackSize ?: 0
        val sidebarPart = if (state?.sidebarExpanded == true) 1 else 0
        return "state_${routePart}_b${backStackPart}_s${sidebarPart}_r${routeCount}"
    }

    // Replaces disallowed characters with '_' and falls back to "value" when nothing is left
    private fun sanitizeForStableId(value: String): String {
        // For example, "/home/" becomes "_home_" and then "home", while "///" trims to empty and
        // becomes "value".
        return value
            .replace(Regex("[^a-zA-Z0-9_-]"), "_")
            .trim('_')
            .ifEmpty { "value" }
    }

    /**
     * These labels are stored as commandType in each trace entry.
     */
    private fun commandType(command: DebugCommand): String {
        return when (command) {
            is DebugCommand.Navigate -> "navigate"
            is DebugCommand.Back -> "back"
            is DebugCommand.Screenshot -> "screenshot"
            is DebugCommand.ListRoutes -> "list_routes"
            is DebugCommand.GetState -> "get_state"
            is DebugCommand.ToggleSidebar -> "toggle_sidebar"
            is DebugCommand.SetTheme -> "set_theme"
            is DebugCommand.CaptureAllScreens -> "capture_all_screens"
            is DebugCommand.Ping -> "ping"
        }
    }

    private fun responseType(response: DebugResponse): String {
        return when (response) {
            is DebugResponse.Success -> "success"
            is DebugResponse.Error -> "error"
            is DebugResponse.Routes -> "routes"
            is DebugResponse.State -> "state"
            is DebugResponse.ScreenshotResult -> "screenshot_result"
            // Pong is a singleton, so it is matched by equality rather than by an is check.
            DebugResponse.Pong -> "pong"
        }
    }

    companion object {
        /**
         * The default read size is well below the stored cap, so callers see only the latest 200
         * unless they ask for more.
         */
        private const val DEFAULT_TRACE_LIMIT = 200
        private const val MAX_TRACE_ENTRIES = 2_000
    }

}
