package dev.all4.theme.debug.runtime.bridge

import dev.all4.theme.debug.runtime.commands.DebugResponse
import dev.all4.theme.debug.runtime.commands.RouteData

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
