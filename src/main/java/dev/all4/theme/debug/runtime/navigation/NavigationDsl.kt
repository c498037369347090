package dev.all4.theme.debug.runtime.navigation

/**
 * Registra a árvore de navegação via DSL.
 *
 * Exemplo:
 * ```kotlin
 * explorer.setNavigation {
 *   primary(id = "pessoa", title = "Pessoa") {
 *     shortcut("p")
 *     secondary(id = "pessoa_dashboard", title = "Dashboard") {
 *       shortcut("pd")
 *     }
 *   }
 * }
 * ```
 */
fun NavigationTreeExplorer.setNavigation(block: NavigationBuilder.() -> Unit) {
  setNavigationTree(navigation(block))
}

/**
 * Builds the list of navigation nodes from a DSL block.
 */
fun navigation(block: NavigationBuilder.() -> Unit): List<NavNode> {
  // Each call gets a fresh builder, so nodes from earlier calls never leak into this list.
  val builder = NavigationBuilder().apply(block)
  return builder.build()
}
