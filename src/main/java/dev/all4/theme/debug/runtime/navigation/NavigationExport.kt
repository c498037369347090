package dev.all4.theme.debug.runtime.navigation

import kotlinx.serialization.json.Json

/**
 * NavigationExport - Utilitário para Exportar Estrutura de Navegação
 *
 * Gera representações diferentes da árvore de navegação.
 */
object NavigationExport {

  private val json = Json {
    prettyPrint = true
    // Keeps properties left at their default values in the output instead of omitting them.
    encodeDefaults = true
  }

  /**
   * Exporta árvore de navegação para JSON
   */
  fun toJson(nodes: List<NavNode>): String = json.encodeToString(nodes)

  /**
   * Exporta contexto de navegação para JSON
   */
  fun contextToJson(context: NavigationContext): String = json.encodeToString(context)

  /**
   * Gera representação ASCII da hierarquia
   */
  fun toAsciiTree(nodes: List<NavNode>): String {
    val result = StringBuilder()
    nodes.forEachIndexed { index, node ->
      val lastRoot = index == nodes.lastIndex
      appendNode(result, node, "", lastRoot)
    }
    return result.toString()
  }

  private fun appendNode(
    builder: StringBuilder,
    node: NavNode,
    prefix: String,
    isLast: Boolean
  ) {
    val connector = if (isLast) "└── " else "├── "
    val disabledTag = if (node.enabled) "" else " (disabled)"
    builder.append(prefix + connector + node.title + disabledTag).append('\n')

    // Under a last node the indent is blank because no sibling line continues below it. Otherwise
    // a vertical bar carries down.
    val childPrefix = prefix + if (isLast) "    " else "│   "
    node.children.forEachIndexed { childIndex, child ->
      appendNode(builder, child, childPrefix, childIndex == node.children.lastIndex)
    }
  }

  /**
   * Gera lista plana de todos os caminhos
   */
  fun toPaths(nodes: List<NavNode>): List<String> {
    val paths = mutableListOf<String>()
    fun traverse(nodeList: List<NavNode>, currentPath: String) {
      nodeList.forEach { node ->
        val path = if (currentPath.isEmpty()) node.id else "$currentPath/${node.id}"
        // Only leaves are recorded. A node with children appears only as a prefix of its
        // descendants' paths.
        if (node.children.isEmpty()) {
          paths.add(path)
        } else {
          traverse(node.children, path)
        }
      }
    }
    traverse(nodes, "")
    return paths
  }
}
