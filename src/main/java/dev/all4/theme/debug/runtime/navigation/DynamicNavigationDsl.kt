package dev.all4.theme.debug.runtime.navigation

import kotlinx.coroutines.CoroutineScope

/**
 * Crée une navigation entièrement dynamique avec support Flow.
 * Les sources de données peuvent être des StateFlow, Flow, ou toute autre source réactive.
 * 
 * @param scope Le CoroutineScope pour collecter les flows
 * @param block Le bloc de configuration
 * @return Un DynamicNavigationTree qui se met à jour en temps réel
 * 
 * Exemple :
 * ```
 * dynamicNavigation(scope) {
 *     // Catégorie avec source de données
 *     primaryFrom(animalRepository.animals) { animal ->
 *         NavNodeData(
 *             id = animal.id,
 *             title = "${animal.emoji} ${animal.name}",
 *             children = {
 *                 secondary(animal.phase1, "Phase 1")
 *                 secondary(animal.phase2, "Phase 2")
 *             }
 *         )
 *     }
 * }
 * ```
 */
fun dynamicNavigation(
    scope: CoroutineScope,
    block: DynamicNavigationBuilder.() -> Unit
): DynamicNavigationTree {
    val builder = DynamicNavigationBuilder(scope)
    // The block runs synchronously, so every source is registered before build copies the list.
    builder.block()
    return builder.build()
}

/**
 * Extension pour connecter une navigation dynamique.
 * Met à jour automatiquement l'explorateur quand les sources changent.
 */
fun NavigationTreeExplorer.connectDynamic(
    scope: CoroutineScope,
    block: DynamicNavigationBuilder.() -> Unit
): DynamicNavigationTree {
    val dynamicTree = dynamicNavigation(scope, block)
    // Connected only after the whole block has run; the same tree is returned so the caller keeps
    // a reference to it.
    dynamicTree.connectTo(this)
    return dynamicTree
}
