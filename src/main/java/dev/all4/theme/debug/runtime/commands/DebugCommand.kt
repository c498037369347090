/*
 * Models the closed set of debug commands as a serializable sealed hierarchy. When a message is
 * decoded as DebugCommand, the class discriminator's value, which is each subclass's SerialName,
 * selects the subclass, and the remaining fields fill its properties.
 */
package dev.all4.theme.debug.runtime.commands

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class DebugCommand {

    @Serializable
    @SerialName("navigate")
    data class Navigate(val path: String) : DebugCommand()

    @Serializable
    @SerialName("set_theme")
    data class SetTheme(val theme: String) : DebugCommand()

    @Serializable
    @SerialName("get_state")
    data object GetState : DebugCommand()

    @Serializable
    @SerialName("toggle_sidebar")
    data object ToggleSidebar : DebugCommand()

    @Serializable
    @SerialName("back")
    data object Back : DebugCommand()

    /**
     * A message without a name decodes with name set to null.
     */
    @Serializable
    @SerialName("screenshot")
    data class Screenshot(val name: String? = null) : DebugCommand()

    @Serializable
    @SerialName("list_routes")
    data object ListRoutes : DebugCommand()

    /**
     * Missing fields decode to their defaults: a null outputDir and a 500 ms delay.
     */
    @Serializable
    @SerialName("capture_all_screens")
    data class CaptureAllScreens(
        val outputDir: String? = null,
        val delayMs: Long = 500
    ) : DebugCommand()

    @Serializable
    @SerialName("ping")
    data object Ping : DebugCommand()
}
