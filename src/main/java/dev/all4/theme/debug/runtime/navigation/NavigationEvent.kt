/*
 * Defines a closed set of serializable navigation event records, each stamped with the wall-clock
 * time in milliseconds at creation unless a timestamp is passed in.
 */
package dev.all4.theme.debug.runtime.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed class NavigationEvent {
    /**
     * Abstract, so each subclass must declare it as its own constructor property.
     */
    abstract val timestamp: Long

    @Serializable
    data class Navigated(
        val path: String,
        val primaryTitle: String,
        val secondaryTitle: String,
        val tertiaryTitle: String? = null,
        override val timestamp: Long = System.currentTimeMillis(),
    ) : NavigationEvent()

    @Serializable
    data class Back(
        val fromPath: String,
        val toPath: String,
        override val timestamp: Long = System.currentTimeMillis(),
    ) : NavigationEvent()

    @Serializable
    data class Forward(
        val fromPath: String,
        val toPath: String,
        override val timestamp: Long = System.currentTimeMillis(),
    ) : NavigationEvent()

    @Serializable
    data class Home(
        val fromPath: String,
        override val timestamp: Long = System.currentTimeMillis(),
    ) : NavigationEvent()

    @Serializable
    data class TreeUpdated(
        val nodeCount: Int,
        override val timestamp: Long = System.currentTimeMillis(),
    ) : NavigationEvent()
}
