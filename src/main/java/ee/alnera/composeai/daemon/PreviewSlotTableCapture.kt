package ee.alnera.composeai.daemon

import androidx.compose.runtime.tooling.CompositionData
import java.util.Collections
import java.util.WeakHashMap

/**
 * Collects the [CompositionData] slot tables seen during one preview composition.
 *
 * Entries are held weakly, so compositions that are discarded drop out of the set.
 */
internal class PreviewSlotTableCapture {
  /** Weakly-held set of the [CompositionData] handles registered during this composition. */
  val store: MutableSet<CompositionData> =
    Collections.newSetFromMap(WeakHashMap<CompositionData, Boolean>())

  /**
   * Copies the live entries into a list so callers can iterate while the weak set keeps changing;
   * filterNotNull drops any null entry.
   */
  fun snapshot(): List<CompositionData> = store.filterNotNull()
}
