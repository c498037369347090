/*
 * Drives the design helper panel through its tabs and its snapshot export and import. The first
 * test starts from the DARK theme and an 18 dp medium spacing override, then checks that the
 * Spacing, Colors and Styles tabs each show their own content. It then exports the JSON, changes
 * both live values and imports an edited copy. The import must restore the theme and the spacing
 * and report an unknown density as text. The second test expects empty and malformed input to show
 * an error and never "Applied".
 */
package dev.all4.theme.debug

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.all4.theme.config.KoreThemeId
import dev.all4.theme.config.ThemeManager
import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import dev.all4.theme.debug.components.inspector.DesignHelperPanel
import dev.all4.theme.debug.components.inspector.ThemeStateSnapshot
import dev.all4.theme.tokens.DimensionOverrides
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalThemeDebugApi::class)
@RunWith(AndroidJUnit4::class)
class DesignHelperPanelTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun tabsSwitchAndAnExportedSnapshotImportsBack() {
        ThemeManager.setTheme(KoreThemeId.DARK)
        // DimensionOverrides and ThemeManager are global, so overrides are reset before setting
        // the value this test checks for.
        DimensionOverrides.resetAll()
        DimensionOverrides.spacingMd = 18.dp
        rule.setContent { DesignHelperPanel() }

        rule.onNodeWithText("Spacing").assertExists()
        rule.onNodeWithText("18.0.dp").assertExists()
        rule.onNodeWithText("Colors").performClick()
        rule.onNodeWithText("surface2").assertExists()
        rule.onNodeWithText("Status").assertExists()
        // Only the selected tab's content is composed, so Spacing disappears once Colors is
        // chosen.
        rule.onNodeWithText("Spacing").assertDoesNotExist()
        rule.onNodeWithText("Styles").performClick()
        rule.onNodeWithText("caption").assertExists()
        rule.onNodeWithText("300 ms").assertExists()

        rule.onNodeWithText("Snapshot").performClick()
        rule.onNodeWithText("Export").performClick()
        val exported = ThemeStateSnapshot.exportJson()
        // The text the panel shows after Export equals ThemeStateSnapshot.exportJson, so the test
        // can reuse it as import input.
        rule.onNodeWithText(exported).assertExists()

        ThemeManager.setTheme(KoreThemeId.LIGHT)
        DimensionOverrides.spacingMd = null
        // The edit lowercases the theme id and swaps in an unknown density. The import still
        // applies DARK, so theme names match case-insensitively, and it reports "Unknown density:
        // roomy" without undoing the rest.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement(exported.replace("\"DARK\"", "\"dark\"").replace("\"COMFORTABLE\"", "\"roomy\""))
        rule.onNodeWithText("Import").performScrollTo().performClick()
        rule.onNodeWithText("Applied").assertExists()
        rule.onNodeWithText("Unknown density: roomy").assertExists()
        assertEquals(KoreThemeId.DARK, ThemeManager.currentThemeId)
        assertEquals(18.dp, DimensionOverrides.spacingMd)
    }

    @Test
    fun malformedAndEmptyInputShowTheError() {
        rule.setContent { DesignHelperPanel() }
        rule.onNodeWithText("Snapshot").performClick()
        // Importing while the field is empty counts as an error, just like the malformed JSON
        // below.
        rule.onNodeWithText("Import").performScrollTo().performClick()
        rule.onNodeWithText("Error:", substring = true).assertExists()
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("{ broken")
        rule.onNodeWithText("Import").performScrollTo().performClick()
        rule.onNodeWithText("Error:", substring = true).assertExists()
        rule.onNodeWithText("Applied").assertDoesNotExist()
    }
}
