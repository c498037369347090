package dev.all4.theme.debug.api

/**
 * Marks debug APIs whose shape may still change; callers opt in explicitly.
 */
@RequiresOptIn(message = "This theme debug API is experimental and may change.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class ExperimentalThemeDebugApi
