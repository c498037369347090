/*
 * Builds a DynamicNavigationTree from an ordered list of flows, one per declared category source,
 * each emitting the current list of navigation nodes for that source. The primary variants
 * configure a DynamicPrimaryBuilder and register its flow. primaryFrom turns every upstream list
 * into nodes and builds their children synchronously. The Flow-based primaryIf gates a category's
 * nodes behind a boolean flow. build passes the scope and a snapshot of the sources, in call
 * order, to the tree.
 */
package dev.all4.theme.debug.runtime.navigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

@NavigationDslMarker
class DynamicNavigationBuilder internal constructor(
    private val scope: CoroutineScope
) {
    /**
     * Registration order here is the order the sources reach the tree.
     */
    private val sources = mutableListOf<Flow<List<NavNode>>>()
    
    /**
     * Ajoute une catégorie principale dynamique.
     */
    fun primary(
        id: String, 
        title: String, 
        enabled: Boolean = true,
        block: DynamicPrimaryBuilder.() -> Unit = {}
    ) {
        val builder = DynamicPrimaryBuilder(scope, id, title, enabled)
        builder.block()
        sources.add(builder.build())
    }
    
    /**
     * Ajoute plusieurs catégories à partir d'un flow.
     */
    fun <T> primaryFrom(
        flow: Flow<List<T>>,
        mapper: (T) -> NavNodeData
    ) {
        // This flow is cold, so mapping and child building run again on every collection and on
        // every upstream emission.
        val transformedFlow = object : Flow<List<NavNode>> {
            override suspend fun collect(collector: FlowCollector<List<NavNode>>) {
                flow.collect { items ->
                    val mappedItems = items.map { item ->
                        val nodeData = mapper(item)
                        // A new builder for each item keeps one item's children out of another's.
                        val nodeBuilder = DynamicSecondaryBuilder(scope)
                        nodeData.children(nodeBuilder)
                        NavNode(id = nodeData.id, title = nodeData.title,
                            enabled = nodeData.enabled,
                            children = nodeBuilder.buildSync())
                    }
                    // An empty upstream list emits an empty list, so that source then contributes
                    // no nodes.
                    collector.emit(mappedItems)
                }
            }
        }
        sources.add(transformedFlow)
    }
    
    /**
     * Ajoute une catégorie avec une condition dynamique.
     */
    fun primaryIf(
        condition: Flow<Boolean>,
        id: String,
        title: String,
        enabled: Boolean = true,
        block: DynamicPrimaryBuilder.() -> Unit = {}
    ) {
        val builder = DynamicPrimaryBuilder(scope, id, title, enabled)
        builder.block()
        val flow = builder.build()
        
        // combine emits only after both flows have emitted once. A false condition yields an empty
        // list, and a true one passes the nodes through unchanged.
        val conditionalFlow = condition.combine(flow) { shouldShow, nodes ->
            if (shouldShow) nodes else emptyList()
        }
        sources.add(conditionalFlow)
    }
    
    /**
     * Ajoute une catégorie avec une condition statique.
     */
    fun primaryIf(
        condition: Boolean,
        id: String,
        title: String,
        enabled: Boolean = true,
        block: DynamicPrimaryBuilder.() -> Unit = {}
    ) {
        // The condition is read once, at declaration, and false registers no source at all.
        if (condition) {
            primary(id, title, enabled, block)
        }
    }
    
    internal fun build(): DynamicNavigationTree {
        // toList copies the list, so later additions to sources do not reach this tree.
        return DynamicNavigationTree(scope, sources.toList())
    }
}
