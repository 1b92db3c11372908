package ee.alnera.composeai.daemon

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import ee.alnera.composeai.data.layoutinspector.ComposeSemanticsNode
import ee.alnera.composeai.data.layoutinspector.PxBounds

/** Turns a Compose semantics tree into [ComposeSemanticsNode]s. */
internal object ComposeSemanticsDataProducer {
  /** The semantics tree below (and with) [root], whose ref is `0`. */
  class Payload(val root: ComposeSemanticsNode)

  /** Walks [root]'s unmerged children into a [Payload]. */
  fun buildPayload(root: SemanticsNode): Payload = Payload(node(root, "0"))

  /** [node] and its children, [ref] being its path of child indexes from the root. */
  private fun node(node: SemanticsNode, ref: String): ComposeSemanticsNode {
    val config = node.config
    val bounds = node.boundsInRoot
    return ComposeSemanticsNode(
      ref = ref,
      testTag = config.getOrNull(SemanticsProperties.TestTag),
      role = config.getOrNull(SemanticsProperties.Role)?.toString(),
      text = config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
      label = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
      boundsInRoot =
        PxBounds(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()),
      children = node.children.mapIndexed { index, child -> node(child, "$ref.$index") },
    )
  }
}
