/*
 * Carries the recording settings, where fps defaults to 12 when no value is given.
 */
package dev.all4.theme.debug.runtime.capture

data class RecordingOptions(val fps: Int = 12)
