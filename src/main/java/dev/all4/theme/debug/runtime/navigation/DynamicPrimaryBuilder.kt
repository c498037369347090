package dev.all4.theme.debug.runtime.navigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * DSL builder for a single primary nav item whose secondary children can be reactive.
 *
 * The result is an `Flow<List<NavNode>>` emitting exactly one item
 * (this primary) with its resolved children.
 */
@NavigationDslMarker
class DynamicPrimaryBuilder internal constructor(
    private val scope: CoroutineScope,
    @PublishedApi internal val id: String,
    @PublishedApi internal val title: String,
    @PublishedApi internal val enabled: Boolean,
) {
    private val childSources = mutableListOf<Flow<List<NavNode>>>()
    private val staticChildren = mutableListOf<NavNode>()

    /** Adds a static secondary under this primary (n-deep via [block]). */
    fun secondary(
        id: String,
        title: String,
        enabled: Boolean = true,
        block: DynamicSecondaryBuilder.() -> Unit = {},
    ) {
        val builder = DynamicSecondaryBuilder(scope).also { it.block() }
        staticChildren += NavNode(id, title, enabled, builder.buildSync())
    }

    /**
     * Adds secondaries under this primary from a reactive [flow], one per emitted
     * item, built from [mapper] (n-deep). Emits an updated list whenever the flow
     * emits.
     */
    fun <T> secondaryFrom(
        flow: Flow<List<T>>,
        mapper: (T) -> NavNodeData,
    ) {
        childSources += flow.map { items ->
            items.map { item ->
                val data = mapper(item)
                // The whole subtree of each item is rebuilt on every emission of the flow.
                val childBuilder = DynamicSecondaryBuilder(scope).also { data.children(it) }
                NavNode(data.id, data.title, data.enabled, childBuilder.buildSync())
            }
        }
    }

    /**
     * Adds a secondary under this primary that is present whenever [condition]
     * emits `true` and absent whenever it emits `false` (n-deep via [block]) —
     * reactive visibility.
     */
    fun secondaryIf(
        condition: Flow<Boolean>,
        id: String,
        title: String,
        enabled: Boolean = true,
        block: DynamicSecondaryBuilder.() -> Unit = {},
    ) {
        val builder = DynamicSecondaryBuilder(scope).also { it.block() }
        // Built once at registration; every `true` emission reuses this same node instead of
        // rebuilding it.
        val node = NavNode(id, title, enabled, builder.buildSync())
        childSources += condition.map { show -> if (show) listOf(node) else emptyList() }
    }

    internal fun build(): Flow<List<NavNode>> =
        if (childSources.isEmpty()) {
            // With no reactive sources, this holds a single unchanging snapshot. Secondaries added
            // after build() are not included.
            MutableStateFlow(listOf(NavNode(id, title, enabled, staticChildren.toList())))
        } else {
            // Nothing is emitted until every source has emitted at least once. Children are
            // ordered by source registration, with all static secondaries placed after every
            // reactive one.
            combine(childSources + listOf(MutableStateFlow(staticChildren.toList()))) { arrays ->
                val allChildren = arrays.flatMap { it.toList() }
                listOf(NavNode(id, title, enabled, allChildren))
            }
        }
}
