// Stand-in, compiled with the tests only: the published @PreviewWrapper (Compose 1.12+) is
// BINARY-retained, so reflection never sees it. This one is RUNTIME-retained, with the same name.
package androidx.compose.ui.tooling.preview

import kotlin.reflect.KClass

/** Names the class whose `Wrap` composable wraps the annotated preview. */
@Retention(AnnotationRetention.RUNTIME)
annotation class PreviewWrapper(val wrapper: KClass<*>)
