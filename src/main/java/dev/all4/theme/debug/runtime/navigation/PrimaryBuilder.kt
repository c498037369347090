package dev.all4.theme.debug.runtime.navigation

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Builder of one static primary item and its secondaries, each of which can hold tertiaries.
 */
@NavigationDslMarker
class PrimaryBuilder internal constructor(
    private val id: String,
    private val title: String,
    private val enabled: Boolean,
) {
    private val children = mutableListOf<NavNode>()

    /** Adds a secondary under this primary; [block] adds its tertiaries. */
    fun secondary(
        id: String,
        title: String,
        enabled: Boolean = true,
        block: DynamicSecondaryBuilder.() -> Unit = {},
    ) {
        // A static tree collects nothing, so the secondary builder's scope is never used.
        val builder = DynamicSecondaryBuilder(CoroutineScope(EmptyCoroutineContext)).also { it.block() }
        children += NavNode(id, title, enabled, builder.buildSync())
    }

    internal fun build(): NavNode = NavNode(id, title, enabled, children.toList())
}
