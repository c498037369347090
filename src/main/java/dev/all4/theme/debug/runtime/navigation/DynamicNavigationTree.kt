package dev.all4.theme.debug.runtime.navigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Observes dynamic navigation-node sources and merges them
 * into a single [StateFlow] of [NavNode]s.
 *
 * [connectTo] forwards every value of [nodes] to an explorer's
 * navigation tree.
 */
class DynamicNavigationTree(
    private val scope: CoroutineScope,
    private val sources: List<Flow<List<NavNode>>>
) {
    private val _nodes = MutableStateFlow<List<NavNode>>(emptyList())
    val nodes: StateFlow<List<NavNode>> = _nodes

    init {
        // With no sources, nodes stays the initial empty list.
        if (sources.isNotEmpty()) {
            scope.launch {
                // Nodes keep the order of sources, and nothing is published until every source has
                // emitted at least once.
                combine(sources) { arrays -> arrays.flatMap { it.toList() } }
                    .collect { _nodes.value = it }
            }
        }
    }

    fun connectTo(explorer: NavigationTreeExplorer) {
        scope.launch {
            // The explorer gets the current value first, and each call starts another collector.
            nodes.collect { explorer.setNavigationTree(it) }
        }
    }
}
