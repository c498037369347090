/*
 * Keeps one DebugController, created on first access to this object, for process-wide sharing.
 */
package dev.all4.theme.debug.runtime.controller

/**
 * Process-wide shared [DebugController].
 */
object GlobalDebugController {
    val instance: DebugController = DebugController()
}
