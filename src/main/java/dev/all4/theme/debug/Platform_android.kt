/*
 * Returns the Android baseline density of 160 dots per inch, used for scaling.
 */
package dev.all4.theme.debug

internal fun getBaseDpi(): Float = 160f

