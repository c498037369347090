/*
 * Accumulates NavNodes in the order tertiary is called and returns them as a list when built.
 */
package dev.all4.theme.debug.runtime.navigation

import kotlinx.coroutines.CoroutineScope

@NavigationDslMarker
class DynamicSecondaryBuilder(private val scope: CoroutineScope) {
    private val children = mutableListOf<NavNode>()

    fun tertiary(id: String, title: String, enabled: Boolean = true) {
        children += NavNode(id, title, enabled)
    }

    /**
     * Returns a copy, so later tertiary calls leave an already built list unchanged.
     */
    internal fun buildSync(): List<NavNode> = children.toList()
}
