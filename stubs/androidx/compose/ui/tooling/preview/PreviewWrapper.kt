// Test-only stand-in: the published @PreviewWrapper (Compose 1.12+) is BINARY-retained.
package androidx.compose.ui.tooling.preview

import kotlin.reflect.KClass

/** Names the class whose `Wrap` composable wraps the annotated preview. */
@Retention(AnnotationRetention.RUNTIME)
annotation class PreviewWrapper(val wrapper: KClass<*>)
