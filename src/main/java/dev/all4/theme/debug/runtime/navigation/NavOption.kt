package dev.all4.theme.debug.runtime.navigation

import kotlinx.serialization.Serializable

/**
 * Representa uma opção de navegação com rótulo, atalho e estado (atual/habilitada).
 */
@Serializable
data class NavOption(
  val id: String,
  val label: String,
  val shortcut: String,
  val isCurrent: Boolean,
  val isEnabled: Boolean = true,
)
