package dev.all4.theme.debug.runtime.bridge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import dev.all4.theme.debug.runtime.commands.DebugResponse
import dev.all4.theme.debug.runtime.commands.RouteData
import dev.all4.theme.debug.runtime.controller.DebugController
import dev.all4.theme.debug.runtime.controller.GlobalDebugController

/**
 * Only themeChanger is optional and defaults to null; every other handler must be supplied.
 */
public data class DebugNavigationConfig(
    val navigator: suspend (String) -> Boolean,
    val backHandler: suspend () -> Boolean,
    val routeProvider: () -> List<RouteData>,
    val stateProvider: () -> DebugResponse.State,
    val sidebarToggler: suspend () -> Unit,
    val themeChanger: (suspend (String) -> Boolean)? = null
)

/**
 * Registers the navigation callbacks of [config] with the
 * [DebugController].
 *
 * The theme changer is only registered when one is set.
 *
 * @param config The navigation callbacks to register.
 * @param controller The debug controller to register with.
 *   Defaults to [GlobalDebugController.instance].
 */
@Composable
fun DebugNavigationBridge(
    config: DebugNavigationConfig,
    controller: DebugController =
        GlobalDebugController.instance,
) {
    /**
     * Keyed on the whole data class, so a rerun happens when any field differs; a lambda created
     * anew on recomposition compares unequal and registers everything again.
     */
    DisposableEffect(config) {
        controller.registerNavigator(config.navigator)
        controller.registerBackHandler(config.backHandler)
        controller.registerRouteProvider(config.routeProvider)
        controller.registerStateProvider(config.stateProvider)
        controller.registerSidebarToggler(config.sidebarToggler)
        // Unlike the other callbacks, a null theme changer is skipped rather than passed, so one
        // registered earlier stays in place.
        config.themeChanger?.let { controller.registerThemeChanger(it) }
        // Nothing is unregistered when this leaves composition.
        onDispose {}
    }
}
