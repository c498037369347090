package dev.all4.theme.debug.runtime.navigation

/**
 * Builder raiz.
 */
@NavigationDslMarker
class NavigationBuilder {
  private val nodes = mutableListOf<NavNode>()

  /**
   * Define uma aba (primary).
   *
   * @param id Identificador único
   * @param title Título visível
   * @param enabled Se a aba está habilitada
   * @param block Configuração da aba
   */
  fun primary(
    id: String,
    title: String,
    enabled: Boolean = true,
    block: PrimaryBuilder.() -> Unit = {}
  ) {
    val p = PrimaryBuilder(id = id, title = title, enabled = enabled)
    // The block runs before build, so anything configured inside it is part of the node that gets
    // stored.
    p.block()
    nodes.add(p.build())
  }

  /**
   * Constrói a lista de nodes.
   */
  internal fun build(): List<NavNode> = nodes.toList()
}
