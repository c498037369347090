/*
 * Wraps any composable so that clicking it opens a focusable popup card describing its theme
 * usage: the name, an optional class name, then colour, dimension, typography and property
 * sections, each drawn only when its collection is non-empty. InspectableComponent holds the only
 * state, a remembered flag. The popup's dismiss request and a tap anywhere on the card both clear
 * that flag. Each row composable renders one entry, and colours are shown through a private hex
 * formatter that leaves out the alpha byte when the colour is fully opaque.
 */
package dev.all4.theme.debug.components.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import dev.all4.theme.tokens.ThemeColors
import dev.all4.theme.tokens.ThemeDimensions
import dev.all4.theme.tokens.ThemeTypography

/**
 * A wrapper composable that makes its content inspectable.
 * Click on it to see component info popup.
 */
@Composable
fun InspectableComponent(
    info: ComponentInfo,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Remembered per call site, so the flag survives recomposition but resets to false when the
    // wrapper leaves composition; while false the popup is not composed at all.
    var showInspector by remember { mutableStateOf(false) }

    // The click handler sits on the wrapping Box, so it covers the whole area taken by the
    // content.
    Box(
        modifier = modifier
            .clickable { showInspector = true }
    ) {
        content()

        // The popup is composed inside the Box only while the flag is set, so closing it removes
        // it from composition rather than hiding it.
        if (showInspector) {
            // Because the popup is focusable, it takes focus while shown, and back presses and
            // outside taps arrive as onDismissRequest.
            Popup(
                onDismissRequest = { showInspector = false },
                properties = PopupProperties(focusable = true)
            ) {
                // This path and onDismissRequest clear the same flag, so either one closes the
                // popup.
                InspectorContent(
                    info = info,
                    onDismiss = { showInspector = false }
                )
            }
        }
    }
}

@Composable
private fun InspectorContent(
    info: ComponentInfo,
    onDismiss: () -> Unit
) {
    // Modifier order matters here: padding first leaves a margin so the shadow is not cut at the
    // popup edge, and the shadow comes before clip so it is not clipped itself. Clip comes before
    // background so the corners are rounded, and clickable is applied last so a tap anywhere on
    // the card dismisses it.
    Box(
        modifier = Modifier
            .padding(ThemeDimensions.Spacing.md)
            .shadow(8.dp, RoundedCornerShape(ThemeDimensions.CornerRadius.md))
            .clip(RoundedCornerShape(ThemeDimensions.CornerRadius.md))
            .background(ThemeColors.surface1)
            .border(
                width = 1.dp,
                color = ThemeColors.borderSubtle,
                shape = RoundedCornerShape(ThemeDimensions.CornerRadius.md)
            )
            .widthIn(min = 280.dp, max = 400.dp)
            .clickable { onDismiss() }
    ) {
        // Scrolling sits inside the padding, so long info scrolls while the card keeps its fixed
        // inset.
        Column(
            modifier = Modifier
                .padding(ThemeDimensions.Spacing.md)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(ThemeDimensions.Spacing.sm)
        ) {
            // Header
            Text(
                text = "🔍 ${info.name}",
                style = ThemeTypography.title,
                color = ThemeColors.accentPrimary
            )

            // The class-name line appears only when componentClass is non-null.
            info.componentClass?.let { className ->
                Text(
                    text = className,
                    style = ThemeTypography.mono,
                    color = ThemeColors.textMuted
                )
            }

            // The colour section has no spacer of its own because this one already separates it
            // from the header.
            Spacer(modifier = Modifier.height(ThemeDimensions.Spacing.xs))

            // Colors section
            if (info.colors.isNotEmpty()) {
                SectionHeader("Colors")
                info.colors.forEach { colorInfo ->
                    ColorRow(colorInfo)
                }
            }

            // Dimensions section
            if (info.dimensions.isNotEmpty()) {
                // Each later section puts its spacer inside its own check, so an empty section
                // adds no gap.
                Spacer(modifier = Modifier.height(ThemeDimensions.Spacing.xs))
                SectionHeader("Dimensions")
                info.dimensions.forEach { dimInfo ->
                    DimensionRow(dimInfo)
                }
            }

            // Typography section
            if (info.typography.isNotEmpty()) {
                Spacer(modifier = Modifier.height(ThemeDimensions.Spacing.xs))
                SectionHeader("Typography")
                info.typography.forEach { typoInfo ->
                    TypographyRow(typoInfo)
                }
            }

            // Custom properties
            if (info.customProperties.isNotEmpty()) {
                Spacer(modifier = Modifier.height(ThemeDimensions.Spacing.xs))
                SectionHeader("Properties")
                // Each entry is destructured into a key and a value and shown as a name–value
                // pair.
                info.customProperties.forEach { (key, value) ->
                    PropertyRow(key, value)
                }
            }

            // Close hint
            Spacer(modifier = Modifier.height(ThemeDimensions.Spacing.xs))
            // This text is only a hint: the tap itself is handled by the clickable on the outer
            // card Box.
            Text(
                text = "Tap to close",
                style = ThemeTypography.caption(),
                color = ThemeColors.textMuted
            )
        }
    }
}

/**
 * Shared by the inspector sections and by other internal callers, so all section titles use the
 * same label style and colour.
 */
@Composable
internal fun SectionHeader(title: String) {
    Text(
        text = title,
        style = ThemeTypography.label(),
        color = ThemeColors.textSecondary
    )
}

/**
 * The outer row pushes the swatch and name group to the left and the hex value to the right.
 */
@Composable
private fun ColorRow(colorInfo: ColorInfo) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color swatch
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(colorInfo.color)
                    .border(1.dp, ThemeColors.borderSubtle, CircleShape)
            )
            // An inherited entry named "primary" shows as "primary ↑" in the secondary text
            // colour. A non-inherited entry keeps its plain name in the primary colour.
            Text(
                text = if (colorInfo.inherited) "${colorInfo.name} ↑" else colorInfo.name,
                style = ThemeTypography.body(),
                color = if (colorInfo.inherited) ThemeColors.textSecondary else ThemeColors.textPrimary
            )
        }
        Text(
            text = colorInfo.color.toHexString(),
            style = ThemeTypography.mono,
            color = ThemeColors.textMuted
        )
    }
}

/**
 * A token colour row of the design helper panel, drawn like the inspector's colour rows.
 */
@Composable
internal fun ColorRow(label: String, color: Color) {
    // Delegates to the private row so both entry points share one layout. Any other ColorInfo
    // fields take whatever defaults its constructor gives.
    ColorRow(ColorInfo(label, color))
}

/**
 * Uses the same inherited marker as colour rows: an arrow suffix and secondary text colour.
 */
@Composable
internal fun DimensionRow(dimInfo: DimensionInfo) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (dimInfo.inherited) "${dimInfo.name} ↑" else dimInfo.name,
            style = ThemeTypography.body(),
            color = if (dimInfo.inherited) ThemeColors.textSecondary else ThemeColors.textPrimary
        )
        // The value is rendered through its own string conversion, so its unit and format come
        // from that type.
        Text(
            text = "${dimInfo.value}",
            style = ThemeTypography.mono,
            color = ThemeColors.textMuted
        )
    }
}

/**
 * Shows the style name on one line and, indented beneath it, the size, weight and family strings
 * side by side.
 */
@Composable
private fun TypographyRow(typoInfo: TypographyInfo) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
    ) {
        Text(
            text = typoInfo.name,
            style = ThemeTypography.body(),
            color = ThemeColors.textPrimary
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The typography fields are shown as given, with no formatting applied here.
            Text(
                text = typoInfo.fontSize,
                style = ThemeTypography.mono,
                color = ThemeColors.textMuted
            )
            Text(
                text = typoInfo.fontWeight,
                style = ThemeTypography.mono,
                color = ThemeColors.textMuted
            )
            Text(
                text = typoInfo.fontFamily,
                style = ThemeTypography.mono,
                color = ThemeColors.textMuted
            )
        }
    }
}

/**
 * Top alignment keeps the name level with the first line when a long value wraps.
 */
@Composable
private fun PropertyRow(name: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = name,
            style = ThemeTypography.caption(),
            color = ThemeColors.textSecondary
        )
        Text(
            text = value,
            style = ThemeTypography.mono,
            color = ThemeColors.textMuted
        )
    }
}

/**
 * Each channel is scaled to 0–255 and truncated, not rounded. For example, red 1, green 0.5, blue
 * 0 and alpha 1 give 255, 127 and 0, which produce "#FF7F00". With alpha 0.5, the value becomes
 * "#7FFF7F00".
 */
private fun Color.toHexString(): String {
    val r = (red * 255).toInt()
    val g = (green * 255).toInt()
    val b = (blue * 255).toInt()
    val a = (alpha * 255).toInt()
    // Only an alpha that scales to exactly 255 counts as opaque. An alpha of 0.999 truncates to
    // 254 and keeps the eight-digit form.
    return if (a == 255) {
        "#${r.toHex()}${g.toHex()}${b.toHex()}"
    } else {
        "#${a.toHex()}${r.toHex()}${g.toHex()}${b.toHex()}"
    }
}

/**
 * Values from 0 to 255 always give two uppercase digits; for example, 10 becomes "a", then "A",
 * then "0A".
 */
private fun Int.toHex(): String = toString(16).uppercase().padStart(2, '0')
