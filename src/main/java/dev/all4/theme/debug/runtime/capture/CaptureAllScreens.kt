package dev.all4.theme.debug.runtime.capture

import dev.all4.theme.debug.runtime.commands.RouteData
import kotlinx.coroutines.delay

/**
 * Capture a screenshot of every enabled route.
 *
 * Flow:
 * 1. For each enabled route in order:
 *    a. Navigate to screen
 *    b. Wait for [delayMs]
 *    c. Capture screenshot via [capturer]
 * 2. Return list of capture results
 *
 * @param routes List of available routes to capture
 * @param navigator Function to navigate to a route (returns true if successful)
 * @param capturer Function to capture screenshot (returns CaptureResult)
 * @param delayMs Delay between navigation and capture (default: 500ms)
 * @return List of capture results for each screen
 */
suspend fun captureAllScreens(
    routes: List<RouteData>,
    navigator: suspend (String) -> Boolean,
    capturer: suspend (String) -> CaptureResult,
    delayMs: Long = 500L
): List<CaptureResult> {
    val report = captureAllScreensReport(
        routes = routes,
        navigator = navigator,
        capturer = capturer,
        delayMs = delayMs
    )
    // One result per enabled route, in route order; disabled routes produce no result.
    return report.entries.map { it.result }
}

/**
 * Capture a screenshot of every enabled route and return a coverage report.
 */
suspend fun captureAllScreensReport(
    routes: List<RouteData>,
    navigator: suspend (String) -> Boolean,
    capturer: suspend (String) -> CaptureResult,
    delayMs: Long = 500L,
    themeId: String? = null,
    category: String = "screens",
    buildId: String? = null
): NavigationCoverageReport {
    val enabledRoutes = routes.filter { it.enabled }
    val disabledRoutePaths = routes.filterNot { it.enabled }.map { it.path }

    val entries = mutableListOf<RouteCaptureResult>()
    val failures = mutableListOf<String>()

    for (route in enabledRoutes) {
        // The name is built before navigating so navigation-failure entries still carry it.
        val captureName = buildRouteCaptureName(
            route = route,
            themeId = themeId,
            category = category,
            buildId = buildId
        )

        val navigated = navigator(route.path)
        if (!navigated) {
            val navigationFailure = CaptureResult(
                success = false,
                errorMessage = "Failed to navigate to ${route.path}"
            )
            entries += RouteCaptureResult(route, navigationFailure, captureName)
            failures += "${route.path}: navigation_failed"
            continue
        }

        // The delay and capture run only after successful navigation.
        delay(delayMs)
        val result = capturer(captureName)
        entries += RouteCaptureResult(route, result, captureName)
        if (!result.success) {
            // A null error message falls back to "capture_failed".
            failures += "${route.path}: ${result.errorMessage ?: "capture_failed"}"
        }
    }

    val failedRoutePaths = entries.filter { !it.result.success }.map { it.route.path }
    val attemptedEnabledPaths = entries.map { it.route.path }.toSet()
    // Both loop branches add exactly one entry per enabled route, so every enabled path is in this
    // set and the list is always empty when the loop finishes.
    val missingRoutePaths = enabledRoutes.map { it.path }.filterNot { it in attemptedEnabledPaths }

    return NavigationCoverageReport(
        totalRoutes = routes.size,
        enabledRoutes = enabledRoutes.size,
        disabledRoutes = routes.size - enabledRoutes.size,
        capturedRoutes = entries.count { it.result.success },
        failedRoutes = entries.count { !it.result.success },
        disabledRoutePaths = disabledRoutePaths,
        failedRoutePaths = failedRoutePaths,
        missingRoutePaths = missingRoutePaths,
        failures = failures,
        entries = entries
    )
}

private fun buildRouteCaptureName(
    route: RouteData,
    themeId: String?,
    category: String,
    buildId: String?
): String {
    // Slashes become double underscores and dots single ones before sanitizing, e.g.
    // "/home/feed.v2" gives "__home__feed_v2", trimmed to "home__feed_v2".
    val routePart = sanitizeRouteSegment(route.path.replace("/", "__").replace(".", "_"))
    val tabPart = sanitizeRouteSegment(route.tabId)
    val screenPart = sanitizeRouteSegment(route.screenId)
    val categoryPart = sanitizeRouteSegment(category)
    // A null or blank id drops the whole segment rather than writing "unknown".
    val themePart = themeId?.takeIf { it.isNotBlank() }?.let(::sanitizeRouteSegment)
    val buildPart = buildId?.takeIf { it.isNotBlank() }?.let(::sanitizeRouteSegment)

    return buildString {
        append("category_")
        append(categoryPart)
        append("__route_")
        append(routePart)
        append("__tab_")
        append(tabPart)
        append("__screen_")
        append(screenPart)
        if (themePart != null) {
            append("__theme_")
            append(themePart)
        }
        if (buildPart != null) {
            append("__build_")
            append(buildPart)
        }
    }
}

private fun sanitizeRouteSegment(value: String): String {
    // Leading and trailing underscores are trimmed and an empty result becomes "unknown"; "a b"
    // and "a_b" both map to "a_b".
    val sanitized = value.replace(Regex("[^a-zA-Z0-9_-]"), "_").trim('_')
    return if (sanitized.isEmpty()) "unknown" else sanitized
}
