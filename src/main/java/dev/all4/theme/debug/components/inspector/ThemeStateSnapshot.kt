/*
 * Copies the live theme settings from ThemeManager and the dimension values from
 * DimensionOverrides into a serializable ThemeDebugSnapshot, and moves snapshots to and from JSON.
 * On export, capture reads both shared objects and exportJson encodes the result. On import,
 * importJson decodes the text first and then hands it to apply, which writes the values back into
 * those same two global objects. Enum settings travel as their constant names and are matched back
 * case-insensitively. Dimensions travel as nullable floats holding the Dp value, so a null stays
 * null in both directions.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.ui.unit.Dp

import dev.all4.theme.config.FontScale
import dev.all4.theme.config.KoreThemeId
import dev.all4.theme.config.ThemeManager
import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import dev.all4.theme.mapper.ThemeDensity
import dev.all4.theme.tokens.DimensionOverrides

import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@ExperimentalThemeDebugApi
object ThemeStateSnapshot {
    /**
     * Shared by export and import. prettyPrint gives indented output. encodeDefaults writes every
     * field even when it equals its default, so an exported snapshot lists all values.
     * ignoreUnknownKeys lets JSON with extra fields still decode instead of failing.
     */
    private val json = Json {
        prettyPrint = true
        encodeDefaults = true
        ignoreUnknownKeys = true
    }

    /**
     * Reads the live values at call time, so two captures taken around an apply differ by what
     * apply changed. The theme id, density and font scale enums are stored by their name strings.
     */
    fun capture(): ThemeDebugSnapshot {
        return ThemeDebugSnapshot(
            themeId = ThemeManager.currentThemeId.name,
            density = ThemeManager.currentDensity.name,
            fontScale = ThemeManager.fontScale.name,
            paddingLevel = ThemeManager.paddingLevel,
            cornerRadiusLevel = ThemeManager.cornerRadiusLevel,
            dimensions = captureDimensions(),
        )
    }

    /**
     * The default argument takes a fresh capture, so calling this with no argument exports the
     * current state.
     */
    fun exportJson(snapshot: ThemeDebugSnapshot = capture()): String {
        return json.encodeToString(snapshot)
    }

    /**
     * Decoding runs before apply, so malformed JSON leaves ThemeManager and DimensionOverrides
     * unchanged. Only SerializationException becomes a result with success = false; other
     * exceptions propagate.
     */
    fun importJson(
        rawJson: String,
        resetOverrides: Boolean = true,
    ): ThemeSnapshotApplyResult {
        return try {
            // Because ignoreUnknownKeys is set, extra keys are dropped. Missing required fields or
            // wrong value types still throw here.
            val snapshot = json.decodeFromString<ThemeDebugSnapshot>(rawJson)
            apply(snapshot, resetOverrides)
        } catch (e: SerializationException) {
            // errorMessage comes from the exception's message and may be null.
            ThemeSnapshotApplyResult(
                success = false,
                errorMessage = e.message,
            )
        }
    }

    /**
     * Unknown names never abort the apply. Each adds a warning, and the matching setting keeps its
     * current value. success is true whenever this method returns.
     */
    fun apply(
        snapshot: ThemeDebugSnapshot,
        resetOverrides: Boolean = true,
    ): ThemeSnapshotApplyResult {
        val warnings = mutableListOf<String>()

        // Matching ignores case, so a name differing only in letter case still finds the constant.
        // When nothing matches, the fallback is the current theme, so setTheme below is called
        // with the theme that is already active.
        val themeId =
            KoreThemeId.values().firstOrNull {
                it.name.equals(snapshot.themeId, ignoreCase = true)
            } ?: run {
                warnings.add("Unknown themeId: ${snapshot.themeId}")
                ThemeManager.currentThemeId
            }

        ThemeManager.setTheme(themeId)

        // When no density name matches, firstOrNull yields null, let is skipped and the elvis
        // branch records the warning; the density then keeps its current value.
        ThemeDensity.values().firstOrNull {
            it.name.equals(snapshot.density, ignoreCase = true)
        }?.let { ThemeManager.setDensity(it) }
            ?: warnings.add("Unknown density: ${snapshot.density}")

        // The lambda's assignment evaluates to Unit, which is non-null, so the elvis branch runs
        // only when no FontScale name matches.
        FontScale.values().firstOrNull {
            it.name.equals(snapshot.fontScale, ignoreCase = true)
        }?.let { ThemeManager.fontScale = it }
            ?: warnings.add("Unknown fontScale: ${snapshot.fontScale}")

        // Both levels are copied unchanged, with no range check in this method.
        ThemeManager.paddingLevel = snapshot.paddingLevel
        ThemeManager.cornerRadiusLevel = snapshot.cornerRadiusLevel

        // applyDimensions assigns every listed field, nulls included. A field that is null in the
        // snapshot therefore ends up null whether or not the reset ran.
        if (resetOverrides) DimensionOverrides.resetAll()
        applyDimensions(snapshot.dimensions)
        return ThemeSnapshotApplyResult(
            success = true,
            warnings = warnings,
        )
    }

    /**
     * Each Dp? becomes its float value, and a null stays null. Adding a dimension means touching
     * this method, applyDimensions and DimensionOverridesSnapshot together, or that field silently
     * stops round-tripping.
     */
    private fun captureDimensions(): DimensionOverridesSnapshot {
        return DimensionOverridesSnapshot(
            spacingXxs = DimensionOverrides.spacingXxs.toFloatValue(),
            spacingXs = DimensionOverrides.spacingXs.toFloatValue(),
            spacingSm = DimensionOverrides.spacingSm.toFloatValue(),
            spacingMd = DimensionOverrides.spacingMd.toFloatValue(),
            spacingLg = DimensionOverrides.spacingLg.toFloatValue(),
            spacingXl = DimensionOverrides.spacingXl.toFloatValue(),
            spacingXxl = DimensionOverrides.spacingXxl.toFloatValue(),
            cornerXs = DimensionOverrides.cornerXs.toFloatValue(),
            cornerSm = DimensionOverrides.cornerSm.toFloatValue(),
            cornerMd = DimensionOverrides.cornerMd.toFloatValue(),
            cornerLg = DimensionOverrides.cornerLg.toFloatValue(),
            borderWidth = DimensionOverrides.borderWidth.toFloatValue(),
            borderWidthThick = DimensionOverrides.borderWidthThick.toFloatValue(),
            elevationXs = DimensionOverrides.elevationXs.toFloatValue(),
            elevationSm = DimensionOverrides.elevationSm.toFloatValue(),
            elevationMd = DimensionOverrides.elevationMd.toFloatValue(),
            elevationLg = DimensionOverrides.elevationLg.toFloatValue(),
            elevationXl = DimensionOverrides.elevationXl.toFloatValue(),
            componentHeightButton =
                DimensionOverrides.componentHeightButton
                    .toFloatValue(),
            componentHeightInput =
                DimensionOverrides.componentHeightInput
                    .toFloatValue(),
            componentHeightTableRow =
                DimensionOverrides.componentHeightTableRow
                    .toFloatValue(),
            componentHeightSectionMargin =
                DimensionOverrides.componentHeightSectionMargin
                    .toFloatValue(),
            buttonPaddingHorizontal =
                DimensionOverrides.buttonPaddingHorizontal
                    .toFloatValue(),
            buttonPaddingVertical =
                DimensionOverrides.buttonPaddingVertical
                    .toFloatValue(),
            inputPaddingHorizontal =
                DimensionOverrides.inputPaddingHorizontal
                    .toFloatValue(),
            inputPaddingVertical =
                DimensionOverrides.inputPaddingVertical
                    .toFloatValue(),
            cardPadding = DimensionOverrides.cardPadding.toFloatValue(),
        )
    }

    /**
     * Field-for-field inverse of captureDimensions. For example, a spacingMd of 12.0f becomes 12
     * dp, and a null becomes null. Running apply on a fresh capture therefore writes back the
     * values it read.
     */
    private fun applyDimensions(snapshot: DimensionOverridesSnapshot) {
        DimensionOverrides.spacingXxs = snapshot.spacingXxs.toDpValue()
        DimensionOverrides.spacingXs = snapshot.spacingXs.toDpValue()
        DimensionOverrides.spacingSm = snapshot.spacingSm.toDpValue()
        DimensionOverrides.spacingMd = snapshot.spacingMd.toDpValue()
        DimensionOverrides.spacingLg = snapshot.spacingLg.toDpValue()
        DimensionOverrides.spacingXl = snapshot.spacingXl.toDpValue()
        DimensionOverrides.spacingXxl = snapshot.spacingXxl.toDpValue()

        DimensionOverrides.cornerXs = snapshot.cornerXs.toDpValue()
        DimensionOverrides.cornerSm = snapshot.cornerSm.toDpValue()
        DimensionOverrides.cornerMd = snapshot.cornerMd.toDpValue()
        DimensionOverrides.cornerLg = snapshot.cornerLg.toDpValue()

        DimensionOverrides.borderWidth = snapshot.borderWidth.toDpValue()
        DimensionOverrides.borderWidthThick =
            snapshot.borderWidthThick
                .toDpValue()

        DimensionOverrides.elevationXs = snapshot.elevationXs.toDpValue()
        DimensionOverrides.elevationSm = snapshot.elevationSm.toDpValue()
        DimensionOverrides.elevationMd = snapshot.elevationMd.toDpValue()
        DimensionOverrides.elevationLg = snapshot.elevationLg.toDpValue()
        DimensionOverrides.elevationXl = snapshot.elevationXl.toDpValue()

        DimensionOverrides.componentHeightButton =
            snapshot.componentHeightButton
                .toDpValue()
        DimensionOverrides.componentHeightInput =
            snapshot.componentHeightInput
                .toDpValue()
        DimensionOverrides.componentHeightTableRow =
            snapshot.componentHeightTableRow
                .toDpValue()
        DimensionOverrides.componentHeightSectionMargin =
            snapshot.componentHeightSectionMargin
                .toDpValue()

        DimensionOverrides.buttonPaddingHorizontal =
            snapshot.buttonPaddingHorizontal
                .toDpValue()
        DimensionOverrides.buttonPaddingVertical =
            snapshot
                .buttonPaddingVertical
                .toDpValue()
        DimensionOverrides.inputPaddingHorizontal =
            snapshot
                .inputPaddingHorizontal
                .toDpValue()
        DimensionOverrides.inputPaddingVertical =
            snapshot
                .inputPaddingVertical
                .toDpValue()
        DimensionOverrides.cardPadding = snapshot.cardPadding.toDpValue()
    }

    /**
     * Dp.value is the raw float, so 12 dp gives 12.0f. The companion below wraps a float back into
     * Dp, and both pass null through untouched.
     */
    private fun Dp?.toFloatValue(): Float? = this?.value

    private fun Float?.toDpValue(): Dp? = this?.let(::Dp)
}
