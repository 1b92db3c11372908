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

  /** The unmerged tree of [node], whose path of child indexes is [ref] (`0` for the root). */
  fun buildPayload(node: SemanticsNode, ref: String = "0"): Payload =
    with(node.config) {
      /**
       * Bounds are cut toward zero by toInt, so a left edge of 10.7 px becomes 10. Each child's
       * ref is its parent's plus its index, so the root's second child is `0.1`.
       */
      Payload(
        ComposeSemanticsNode(
          ref,
          getOrNull(SemanticsProperties.TestTag),
          getOrNull(SemanticsProperties.Role)?.toString(),
          getOrNull(SemanticsProperties.Text)?.joinToString(" "),
          getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
          node.boundsInRoot.run { PxBounds(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()) },
          node.children.mapIndexed { index, child -> buildPayload(child, "$ref.$index").root },
        )
      )
    }
}
