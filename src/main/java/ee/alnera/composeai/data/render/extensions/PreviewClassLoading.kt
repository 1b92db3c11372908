package ee.alnera.composeai.data.render.extensions

/**
 * Loads [fqn] through the current thread's context class loader, where the preview classes and
 * their wrappers are.
 */
fun loadPreviewWrapperClass(fqn: String): Class<*> =
  Class.forName(fqn, true, Thread.currentThread().contextClassLoader)
