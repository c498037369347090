package dev.all4.theme.debug.runtime.navigation

import kotlinx.serialization.Serializable

/**
 * Представляет узел в иерархии навигации.
 * @param id уникальный идентификатор узла
 * @param title заголовок узла
 * @param enabled флаг доступности узла
 * @param children список дочерних узлов
 */
@Serializable
data class NavNode(
    val id: String,
    val title: String,
    val enabled: Boolean = true,
    val children: List<NavNode> = emptyList()
)
