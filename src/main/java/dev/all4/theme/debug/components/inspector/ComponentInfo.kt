/*
 * Describes one component by name, with an optional class, lists of colors, dimensions and
 * typography, and string properties, each defaulting to null or empty.
 */
package dev.all4.theme.debug.components.inspector

data class ComponentInfo(
    val name: String,
    val componentClass: String? = null,
    val colors: List<ColorInfo> = emptyList(),
    val dimensions: List<DimensionInfo> = emptyList(),
    val typography: List<TypographyInfo> = emptyList(),
    val customProperties: Map<String, String> = emptyMap()
)
