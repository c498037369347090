package dev.all4.theme.debug.components.inspector

import androidx.compose.runtime.DisposableEffectResult

// Unregisters the probe from the registrar, if any, when the effect leaves composition.
internal class AccessibilityProbeDisposable(
    private val registrar: AccessibilityProbeRegistrar?,
    private val id: String,
) : DisposableEffectResult {
    /**
     * With a null registrar this does nothing; removal goes by id alone.
     */
    override fun dispose() {
        registrar?.remove(id)
    }
}
