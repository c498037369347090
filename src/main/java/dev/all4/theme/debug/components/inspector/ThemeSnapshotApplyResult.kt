/*
 * Holds a success flag, a warnings list that defaults to empty, and an optional error message.
 */
package dev.all4.theme.debug.components.inspector

data class ThemeSnapshotApplyResult(
    val success: Boolean,
    val warnings: List<String> = emptyList(),
    val errorMessage: String? = null,
)
