package ee.alnera.composeai.data.layoutinspector

import kotlinx.serialization.Serializable

/**
 * One node of a render's unmerged semantics tree.
 *
 * @param ref the node's path of child indexes from the root, such as `0.1.2`; it stays the same
 *   from one render of a preview to the next
 * @param testTag the node's test tag
 * @param role the name of the node's role, such as `Button`
 * @param text the node's own text, joined
 * @param label the node's content description, joined
 * @param boundsInRoot the node's bounds in the root, in px
 * @param children the node's children in order
 */
@Serializable
data class ComposeSemanticsNode(
  val ref: String,
  val testTag: String? = null,
  val role: String? = null,
  val text: String? = null,
  val label: String? = null,
  val boundsInRoot: PxBounds,
  val children: List<ComposeSemanticsNode> = emptyList(),
)

/** A rectangle in px. */
@Serializable
data class PxBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** What a caller asks to find in a semantics tree. */
sealed class SemanticsTarget {
  /** The node whose [ComposeSemanticsNode.ref] is [ref]. */
  data class Ref(val ref: String) : SemanticsTarget()

  /** The nodes whose test tag is [tag]. */
  data class Tag(val tag: String) : SemanticsTarget()

  /** The nodes with [role] where it is given and [text] where it is given. */
  data class RoleText(val role: String?, val text: String?) : SemanticsTarget()
}
