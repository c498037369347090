/*
 * Tests exporting the theme state to JSON and importing it back, working on the global
 * ThemeManager and DimensionOverrides. Because that state is shared between tests, the @Before
 * method restores defaults first. exportJson serialises either the current state or a given
 * snapshot. importJson applies it and returns success, warnings and an error message.
 */
package dev.all4.theme.debug

import androidx.compose.ui.unit.dp
import dev.all4.theme.config.FontScale
import dev.all4.theme.config.KoreThemeId
import dev.all4.theme.config.ThemeManager
import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import dev.all4.theme.debug.components.inspector.ThemeStateSnapshot
import dev.all4.theme.mapper.ThemeDensity
import dev.all4.theme.tokens.DimensionOverrides
import dev.all4.theme.tokens.ThemeDimensions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalThemeDebugApi::class)
class ThemeStateSnapshotTest {
    @Before
    fun reset() {
        ThemeManager.setTheme(KoreThemeId.LIGHT)
        ThemeManager.setDensity(ThemeDensity.COMFORTABLE)
        ThemeManager.fontScale = FontScale.NORMAL
        ThemeManager.paddingLevel = 2
        ThemeManager.cornerRadiusLevel = 2
        DimensionOverrides.resetAll()
    }

    @Test
    fun exportedSnapshotImportsBackTheStateItWasTakenIn() {
        ThemeManager.setTheme(KoreThemeId.DARK)
        ThemeManager.setDensity(ThemeDensity.COMPACT)
        ThemeManager.fontScale = FontScale.LARGE
        ThemeManager.paddingLevel = 3
        ThemeManager.cornerRadiusLevel = 1
        // Overriding spacingMd is later read back through ThemeDimensions.Spacing.md, so the
        // override feeds the resolved dimension.
        DimensionOverrides.spacingMd = 20.dp
        DimensionOverrides.cardPadding = 12.dp
        val json = ThemeStateSnapshot.exportJson()
        assertTrue(json.contains("\"schemaVersion\": 1"))
        assertTrue(json.contains("\"themeId\": \"DARK\""))
        // Overrides that were never set are exported as null, and dp values as plain floats.
        assertTrue(json.contains("\"spacingXxs\": null"))
        assertTrue(json.contains("\"cardPadding\": 12.0"))

        reset()
        // This override is set after the export, and the import clears it because the snapshot
        // holds null for cornerLg.
        DimensionOverrides.cornerLg = 3.dp
        val result = ThemeStateSnapshot.importJson(json)

        assertTrue(result.success)
        assertEquals(emptyList<String>(), result.warnings)
        assertEquals(KoreThemeId.DARK, ThemeManager.currentThemeId)
        assertEquals(ThemeDensity.COMPACT, ThemeManager.currentDensity)
        assertEquals(FontScale.LARGE, ThemeManager.fontScale)
        assertEquals(listOf(3, 1), listOf(ThemeManager.paddingLevel, ThemeManager.cornerRadiusLevel))
        assertEquals(20.dp, ThemeDimensions.Spacing.md)
        assertEquals(12.dp, DimensionOverrides.cardPadding)
        assertNull(DimensionOverrides.cornerLg)
    }

    @Test
    fun unknownNamesWarnAndKeepTheCurrentValues() {
        ThemeManager.setDensity(ThemeDensity.SPACIOUS)
        // copy() on a captured snapshot injects names the enums do not know, along with the
        // lower-case fontScale "large".
        val json = ThemeStateSnapshot.exportJson(
            ThemeStateSnapshot.capture().copy(themeId = "neon", density = "tiny", fontScale = "large", paddingLevel = 4),
        )
        val result = ThemeStateSnapshot.importJson(json)
        assertTrue(result.success)
        // Warnings come in field order. Rejected fields keep their current values (LIGHT from
        // reset, SPACIOUS from above), while "large" still resolves to LARGE without a warning.
        assertEquals(listOf("Unknown themeId: neon", "Unknown density: tiny"), result.warnings)
        assertEquals(KoreThemeId.LIGHT, ThemeManager.currentThemeId)
        assertEquals(ThemeDensity.SPACIOUS, ThemeManager.currentDensity)
        assertEquals(FontScale.LARGE, ThemeManager.fontScale)
        assertEquals(4, ThemeManager.paddingLevel)
    }

    @Test
    fun malformedJsonFailsAndChangesNothing() {
        ThemeManager.setTheme(KoreThemeId.HIGH_CONTRAST)
        DimensionOverrides.spacingXs = 2.dp
        // The inputs are broken syntax, an empty string and well-formed JSON that lacks most
        // snapshot fields.
        for (bad in listOf("{ not json", "", "{\"themeId\": \"DARK\"}")) {
            val result = ThemeStateSnapshot.importJson(bad)
            assertFalse(bad, result.success)
            assertTrue(bad, !result.errorMessage.isNullOrBlank())
        }
        // A failed import leaves both the theme and the overrides as they were.
        assertEquals(KoreThemeId.HIGH_CONTRAST, ThemeManager.currentThemeId)
        assertEquals(2.dp, DimensionOverrides.spacingXs)
    }

    @Test
    fun keepingOverridesLeavesOnlyTheSnapshotFieldsChanged() {
        // The export is taken right after reset, so every override in it is null.
        val json = ThemeStateSnapshot.exportJson()
        DimensionOverrides.spacingSm = 6.dp
        ThemeStateSnapshot.importJson(json, resetOverrides = false)
        // every override is a snapshot field, so the snapshot's null wins either way
        assertNull(DimensionOverrides.spacingSm)
    }
}
