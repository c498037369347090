/*
 * Defines how accessibility probe snapshots are added, replaced or removed by id.
 */
package dev.all4.theme.debug.components.inspector

internal interface AccessibilityProbeRegistrar {
    fun upsert(probe: AccessibilityProbeSnapshot)
    fun remove(id: String)
}
