/*
 * Pairs one debug command with its response plus ordering, timing and outcome fields, as a single
 * serializable record.
 */
package dev.all4.theme.debug.runtime.controller

import dev.all4.theme.debug.runtime.commands.DebugCommand
import dev.all4.theme.debug.runtime.commands.DebugResponse
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization needs serializers for every property, so DebugCommand and DebugResponse
 * must be serializable too.
 */
@Serializable
data class DebugCommandTraceEntry(
    val stableId: String,
    val sequence: Long,
    val timestampEpochMs: Long,
    val commandType: String,
    val responseType: String,
    val success: Boolean,
    val command: DebugCommand,
    val response: DebugResponse,
)
