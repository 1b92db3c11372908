package ee.alnera.composeai.daemon

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import ee.alnera.composeai.data.layoutinspector.ComposeSemanticsNode
import ee.alnera.composeai.data.layoutinspector.PxBounds

/** Turns a Compose semantics tree into [ComposeSemanticsNode]s. */
internal object ComposeSemanticsDataProducer {
  /** A semantics tree. */
  class Payload(val root: ComposeSemanticsNode)

  /** The tree of [root] and its unmerged descendants; the root's ref is `0`. */
  fun buildPayload(root: SemanticsNode) = Payload(node(root, "0"))

  /** [node] with its children, [ref] being its path of child indexes. */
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
