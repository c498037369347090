@file:JvmName("NavigationEventBusKt")

package dev.all4.theme.debug.runtime.navigation

/**
 * Exporta contexto para JSON
 *
 * Delega para NavigationExport.contextToJson()
 */
fun NavigationContext.toJson(): String = NavigationExport.contextToJson(this)

/**
 * Exporta árvore para representação ASCII
 *
 * Delega para NavigationExport.toAsciiTree()
 */
fun List<NavNode>.toAsciiTree(): String = NavigationExport.toAsciiTree(this)

/**
 * Exporta todos os caminhos possíveis
 *
 * Delega para NavigationExport.toPaths()
 */
fun List<NavNode>.toPaths(): List<String> = NavigationExport.toPaths(this)
