package ee.alnera.composeai.daemon

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.runtime.reflect.ComposableMethod
import androidx.compose.runtime.reflect.getDeclaredComposableMethod
import androidx.compose.runtime.tooling.LocalInspectionTables
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.tooling.data.Group
import androidx.compose.ui.tooling.data.asTree
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import ee.alnera.composeai.daemon.devices.DeviceDimensions
import ee.alnera.composeai.daemon.protocol.RenderRequest
import ee.alnera.composeai.daemon.protocol.RenderResponse
import ee.alnera.composeai.data.layoutinspector.ComposableNode
import ee.alnera.composeai.data.layoutinspector.PxBounds
import ee.alnera.composeai.data.render.PreviewDeviceSpec
import ee.alnera.composeai.data.render.extensions.loadPreviewWrapperClass
import ee.alnera.composeai.data.theme.ThemePayload
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Surface

/**
 * Invoke a `@Composable` function through `ComposableMethod.invoke(composer, receiver, args)` so
 * its groups are emitted into the current composer.
 */
@Composable
private fun InvokeComposable(composableMethod: ComposableMethod) {
  // The null receiver assumes a top-level or static composable with no parameters beyond the
  // composer.
  composableMethod.invoke(currentComposer, null, *arrayOf())
}

@Composable
internal fun InvokeWithOptionalWrapper(
  composableMethod: ComposableMethod,
  wrapperFqnFromSpec: String?,
  themeProviderFqn: String? =null,
) {
  // Resolve the wrapper once per (composableMethod, spec, theme provider) key.
  val wrapper =
    remember(composableMethod, wrapperFqnFromSpec, themeProviderFqn) {
      // A non-blank theme provider wins; if it fails to load, fall back to the spec or annotation
      // wrapper rather than rendering bare.
      if (themeProviderFqn?.isNotBlank() == true) {
        loadWrapperByFqnOrNull(themeProviderFqn)
          ?: resolveWrapperOrNull(composableMethod, wrapperFqnFromSpec)
      } else {
        resolveWrapperOrNull(composableMethod, wrapperFqnFromSpec)
      }
    }
  if (wrapper == null) {
    InvokeComposable(composableMethod)
  } else {
    val (wrapMethod, wrapperInstance) = wrapper
    // The wrapper receives the preview as a composable lambda, so the preview's groups are emitted
    // inside the wrapper's content slot.
    val body: @Composable () -> Unit = { InvokeComposable(composableMethod) }
    // Wrap is called on the constructed instance with the lambda as its single argument, matching
    // the Function2 signature bound at load time.
    wrapMethod.invoke(currentComposer, wrapperInstance, *arrayOf(body))
  }
}

/**
 * Resolve the wrapper for [composableMethod]. A non-blank [wrapperFqnFromSpec] takes precedence
 * over the reflective `@PreviewWrapper` read. Returns null when neither source resolves — caller
 * falls back to the bare composable.
 */
fun resolveWrapperOrNull(
  composableMethod: ComposableMethod,
  wrapperFqnFromSpec: String? = null,
): Pair<ComposableMethod, Any>? {
  val wrapperFqn: String =
    if (wrapperFqnFromSpec?.isNotBlank() == true) {
      wrapperFqnFromSpec
    } else {
      // Returns null from the whole function when no annotation wrapper exists, so nothing is
      // loaded.
      resolveWrapperFqnViaReflection(composableMethod) ?: return null
    }
  return loadWrapperByFqnOrNull(wrapperFqn)
}

/**
 * Reflectively read `@PreviewWrapper` off [composableMethod]. The annotation is matched by its
 * fully-qualified class name and its `wrapper` member is read reflectively. Returns null if the
 * annotation isn't present or its `wrapper` member can't be read.
 */
private fun resolveWrapperFqnViaReflection(composableMethod: ComposableMethod): String? {
  val jvmMethod = composableMethod.asMethod()
  val annotation =
    jvmMethod.annotations.firstOrNull { annotation ->
      annotation.annotationClass.java.name == "androidx.compose.ui.tooling.preview.PreviewWrapper"
    }
      ?: return null
  // Any reflection failure reading the member is swallowed and treated as no wrapper.
  val wrapperRef =
    runCatching { annotation.annotationClass.java.getDeclaredMethod("wrapper").invoke(annotation) }
      .getOrNull()
      ?: return null
  // The member may surface as a Java Class or a KClass; anything else yields no wrapper.
  return when (wrapperRef) {
    is Class<*> -> wrapperRef.name
    is kotlin.reflect.KClass<*> -> wrapperRef.java.name
    else -> null
  }
}

/** Load the wrapper class by name, instantiate it and bind its `Wrap` method; null on failure. */
private fun loadWrapperByFqnOrNull(wrapperFqn: String): Pair<ComposableMethod, Any>? =
  runCatching {
      val wrapperClass = loadPreviewWrapperClass(wrapperFqn)
      // A no-argument constructor is required; private ones are made accessible first.
      val ctor = wrapperClass.getDeclaredConstructor().apply { isAccessible = true }
      val instance = ctor.newInstance()
      val wrapMethod =
        wrapperClass.getDeclaredComposableMethod("Wrap", Function2::class.java)
      wrapMethod to instance
    }
    .getOrElse { t ->
      // Don't fail the render — render without the wrapper instead.
      System.err.println(
        "compose-ai-daemon: [render] wrapper resolution failed for $wrapperFqn " +
          "(${t.javaClass.simpleName}: ${t.message}); rendering without wrapper"
      )
      // Every exception from loading, construction or lookup ends here, so callers only ever see
      // null.
      null
    }

@Composable
internal fun CaptureMaterialTheme(onCaptured: (ColorScheme, Typography, Shapes, ThemePayload) -> Unit) {
  // Read the three theme locals so the callback below is keyed on them.
  val colorScheme = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography
  val shapes = MaterialTheme.shapes
  // Remembered so the same callback instance is reused while the keys are unchanged.
  val callback =
    remember(onCaptured, colorScheme, typography, shapes) {
      {
        // The payload is rebuilt only when one of the three theme values changes, since the lambda
        // is remembered on them.
        val payload = themePayloadFromMaterialTheme(colorScheme, typography, shapes)
        onCaptured(colorScheme, typography, shapes, payload)
      }
    }
  // SideEffect is fired after every successful composition.
  SideEffect(callback)
}

/**
 * Wraps [content] in `collectParameterInformation` and provides [capture]'s store as
 * [LocalInspectionTables], so this composition and nested ones register their slot tables there.
 */
@Composable
internal fun InspectablePreviewContent(
  capture: PreviewSlotTableCapture,
  content: @Composable () -> Unit,
) {
  // Must run before the slot table is read so parameter information is recorded for inspection.
  currentComposer.collectParameterInformation()
  // The current composition's own table is registered directly, since the provided local only
  // reaches nested compositions.
  capture.store += currentComposer.compositionData
  CompositionLocalProvider(LocalInspectionTables provides capture.store, content)
}

/**
 * Resolve the Google Fonts WOFF2 resolver from `-D` system properties. Returns null when font
 * embedding is disabled and Figma fidelity isn't requested.
 */
internal fun figmaFontResolver(): FigmaFontResolver? {
  fun on(prop: String): Boolean = System.getProperty(prop)?.lowercase() == "true"

  // Fonts are embedded unless the property is exactly false; Figma fidelity forces a resolver even
  // then.
  return if (System.getProperty("composeai.svg.embedFonts")?.lowercase() == "false" &&
      !on("composeai.figma.fidelity")
  ) null
  else
    GoogleFontsWoff2Resolver(
      cacheRoot = System.getProperty("composeai.fonts.cacheDir")?.let(::File),
      offline = on("composeai.fonts.offline"),
    )
}

/** Converts the daemon-level [DeviceDimensions.DeviceSpec] into the extractor's [PreviewDeviceSpec]. */
internal fun DeviceDimensions.DeviceSpec.previewDeviceSpec(): PreviewDeviceSpec =
  PreviewDeviceSpec(
    widthDp,
    heightDp,
    density,
    isRound,
  )

/** Renders preview requests offscreen into PNG files under [outputDir]. */
internal class RenderEngine(private val outputDir: File) {
  /** Renders [request]'s preview into its PNG and reports its theme, semantics and composables. */
  fun render(request: RenderRequest): RenderResponse {
    val params = request.params
    val method =
      loadPreviewWrapperClass(request.previewClass).getDeclaredComposableMethod(request.function)
    val capture = PreviewSlotTableCapture()
    fun scene(width: Int, height: Int) =
      ImageComposeScene(width, height, Density(params.density)) {
        InspectablePreviewContent(capture) {
          InvokeWithOptionalWrapper(method, params.wrapperClassName, request.themeProvider)
        }
      }
    var scene = scene(params.widthPx, params.heightPx)
    if (params.wrapWidth || params.wrapHeight) {
      // A wrapped axis is measured unbounded, then the scene is made again at the content's size.
      scene.constraints =
        Constraints(
          maxWidth = if (params.wrapWidth) Constraints.Infinity else params.widthPx,
          maxHeight = if (params.wrapHeight) Constraints.Infinity else params.heightPx,
        )
      val size = scene.calculateContentSize()
      scene.close()
      capture.store.clear()
      scene =
        scene(
          if (params.wrapWidth) size.width else params.widthPx,
          if (params.wrapHeight) size.height else params.heightPx,
        )
    }
    try {
      val image = scene.render()
      val surface = Surface.makeRasterN32Premul(image.width, image.height)
      surface.canvas.clear(if (params.showBackground) params.backgroundColor.toInt() else 0)
      surface.canvas.drawImage(image, 0f, 0f)
      val output = File(outputDir, params.outputBaseName)
      outputDir.mkdirs()
      output.writeBytes(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)!!.bytes)
      return RenderResponse(
        output = output.path,
        kind = params.kind,
        assetPath = params.assetPath,
        theme = theme(method, request),
        semantics = scene.composeSemanticsRoot(),
        composables = capture.snapshot().flatMap { it.asTree().composables() },
      )
        .resolving(request.target)
    } finally {
      scene.close()
    }
  }

  /** The MaterialTheme inside the wrapper that [InvokeWithOptionalWrapper] picks, in its own scene. */
  private fun theme(method: ComposableMethod, request: RenderRequest): ThemePayload {
    val wrapper =
      request.themeProvider?.takeIf { it.isNotBlank() }?.let { resolveWrapperOrNull(method, it) }
        ?: resolveWrapperOrNull(method, request.params.wrapperClassName)
    var theme: ThemePayload? = null
    val probe: @Composable () -> Unit = { CaptureMaterialTheme { _, _, _, it -> theme = it } }
    ImageComposeScene(1, 1) {
      if (wrapper == null) probe() else wrapper.first.invoke(currentComposer, wrapper.second, probe)
    }
      .close()
    return theme!!
  }

  /** This group as a [ComposableNode]; a group without a name gives its children instead. */
  private fun Group.composables(): List<ComposableNode> {
    val nodes = children.flatMap { it.composables() }
    val name = name ?: return nodes
    return listOf(ComposableNode(name, PxBounds(box.left, box.top, box.right, box.bottom), nodes))
  }
}
