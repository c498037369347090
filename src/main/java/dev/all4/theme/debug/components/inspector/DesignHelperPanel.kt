/*
 * Renders a scrollable card of theme tokens under a row of tab buttons, with the selected tab held
 * in local remembered state that picks which section the `when` draws. Tokens are read through the
 * ThemeDimensions, ThemeColors and ThemeTypography getters during composition. Dimension overrides
 * and the font scale are snapshot state, so changes to them redraw the rows. The Snapshot tab
 * turns the theme state into JSON text and applies pasted JSON through ThemeStateSnapshot, then
 * shows success with warnings or the error message. PanelAction serves both as a tab button and as
 * an action button.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import dev.all4.theme.debug.api.ExperimentalThemeDebugApi
import dev.all4.theme.tokens.ThemeColors
import dev.all4.theme.tokens.ThemeDimensions
import dev.all4.theme.tokens.ThemeTypography

/**
 * Design helper panel: one tab per [DesignTab], showing the theme's dimension, colour, text and
 * motion tokens, and exporting or importing a theme snapshot.
 */
@Composable
fun DesignHelperPanel(modifier: Modifier = Modifier) {
    // Plain remember, so the tab goes back to Dimensions whenever the panel leaves composition.
    var selected by remember { mutableStateOf(DesignTab.Dimensions) }

    // Clip comes before background so the fill follows the rounded corners. Padding comes before
    // verticalScroll, so the padding stays fixed while the content inside it scrolls.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(ThemeDimensions.CornerRadius.md))
            .background(ThemeColors.surface1)
            .border(1.dp, ThemeColors.borderSubtle, RoundedCornerShape(ThemeDimensions.CornerRadius.md))
            .padding(ThemeDimensions.Spacing.md)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(ThemeDimensions.Spacing.sm)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(ThemeDimensions.Spacing.xs)) {
            // Tabs appear in the order of DesignTab's entries, and the one equal to selected is
            // highlighted.
            DesignTab.entries.forEach { tab ->
                PanelAction(tab.title, highlighted = tab == selected) { selected = tab }
            }
        }

        when (selected) {
            DesignTab.Dimensions -> {
                // Only xs, sm and md spacing and the md corner are listed, each read through a
                // getter that prefers its override.
                SectionHeader("Spacing")
                DimensionRow(DimensionInfo("xs", ThemeDimensions.Spacing.xs))
                DimensionRow(DimensionInfo("sm", ThemeDimensions.Spacing.sm))
                DimensionRow(DimensionInfo("md", ThemeDimensions.Spacing.md))
                SectionHeader("Corner radius")
                DimensionRow(DimensionInfo("md", ThemeDimensions.CornerRadius.md))
            }
            DesignTab.Colors -> {
                SectionHeader("Surface")
                // These row blocks are composable lambdas held as fields, invoked directly here.
                DesignHelperPanelRows.surfaceColorRows()
                SectionHeader("Text")
                DesignHelperPanelRows.textColorRows()
                SectionHeader("Border")
                DesignHelperPanelRows.borderColorRows()
                SectionHeader("Accent")
                DesignHelperPanelRows.accentColorRows()
                SectionHeader("Status")
                DesignHelperPanelRows.statusColorRows()
            }
            DesignTab.Styles -> {
                SectionHeader("Typography")
                // Title and mono are fixed styles. Body, label and caption are called here, so
                // they scale with the current font scale.
                Text("title", style = ThemeTypography.title, color = ThemeColors.textPrimary)
                Text("body", style = ThemeTypography.body(), color = ThemeColors.textPrimary)
                Text("label", style = ThemeTypography.label(), color = ThemeColors.textPrimary)
                Text("caption", style = ThemeTypography.caption(), color = ThemeColors.textPrimary)
                Text("mono", style = ThemeTypography.mono, color = ThemeColors.textPrimary)
                SectionHeader("Motion")
                DesignHelperPanelRows.motionRows()
            }
            DesignTab.Snapshot -> SnapshotSection()
        }
    }
}

/**
 * Opts into ThemeStateSnapshot's experimental export and import.
 */
@OptIn(ExperimentalThemeDebugApi::class)
@Composable
private fun SnapshotSection() {
    // The exported text stays until the next export, and the outcome shows only the most recent
    // import.
    var exported by remember { mutableStateOf<String?>(null) }
    var input by remember { mutableStateOf("") }
    var outcome by remember { mutableStateOf<ThemeSnapshotApplyResult?>(null) }

    // The export runs on click rather than during composition, so the text is the state at the
    // moment of the click.
    PanelAction("Export") { exported = ThemeStateSnapshot.exportJson() }
    exported?.let { Text(it, style = ThemeTypography.mono, color = ThemeColors.textMuted) }

    SectionHeader("Paste a snapshot")
    BasicTextField(
        value = input,
        onValueChange = { input = it },
        textStyle = ThemeTypography.mono.copy(color = ThemeColors.textPrimary),
        cursorBrush = SolidColor(ThemeColors.accentPrimary),
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.surface0)
            .border(1.dp, ThemeColors.borderStrong)
            .padding(ThemeDimensions.Spacing.sm)
    )
    // Imports whatever the field holds at click time; an empty field is passed as it stands.
    PanelAction("Import") { outcome = ThemeStateSnapshot.importJson(input) }

    // Nothing is shown before the first import. A success lists each warning in the warning
    // colour, and a failure shows the error message.
    outcome?.let { result ->
        if (result.success) {
            Text("Applied", style = ThemeTypography.body(), color = ThemeColors.success)
            result.warnings.forEach { Text(it, style = ThemeTypography.caption(), color = ThemeColors.warning) }
        } else {
            Text("Error: ${result.errorMessage}", style = ThemeTypography.body(), color = ThemeColors.error)
        }
    }
}

/**
 * Highlighted swaps both the text colour and the background. Padding comes after clickable, so the
 * whole padded chip responds to taps.
 */
@Composable
private fun PanelAction(label: String, highlighted: Boolean = false, onClick: () -> Unit) {
    Text(
        text = label,
        style = ThemeTypography.label(),
        color = if (highlighted) ThemeColors.accentPrimary else ThemeColors.textSecondary,
        modifier = Modifier
            .clip(RoundedCornerShape(ThemeDimensions.CornerRadius.md))
            .background(if (highlighted) ThemeColors.surface3 else ThemeColors.surface2)
            .clickable(onClick = onClick)
            .padding(horizontal = ThemeDimensions.Spacing.sm, vertical = ThemeDimensions.Spacing.xs)
    )
}

/**
 * A motion token row: its name and its duration in milliseconds.
 */
@Composable
internal fun MotionRow(label: String, durationMs: Int) {
    // SpaceBetween puts the name at the left and the duration at the right: MotionRow("fast", 150)
    // shows "fast" and "150 ms".
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, style = ThemeTypography.body(), color = ThemeColors.textPrimary)
        Text(text = "$durationMs ms", style = ThemeTypography.mono, color = ThemeColors.textMuted)
    }
}
