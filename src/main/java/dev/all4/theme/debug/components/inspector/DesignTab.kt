/*
 * Design panel tabs, each with its display title.
 */
package dev.all4.theme.debug.components.inspector

internal enum class DesignTab(val title: String) {
    Dimensions("Dimensions"),
    Colors("Colors"),
    Styles("Styles"),
    Snapshot("Snapshot"),
}
