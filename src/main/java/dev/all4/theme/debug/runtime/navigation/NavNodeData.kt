package dev.all4.theme.debug.runtime.navigation

/**
 * Описание узла навигационной иерархии, дочерние узлы которого задаются через DynamicSecondaryBuilder
 */
data class NavNodeData(
    val id: String,
    val title: String,
    val enabled: Boolean = true,
    val children: DynamicSecondaryBuilder.() -> Unit = {}
)
