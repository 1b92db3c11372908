package ee.alnera.composeai.data.layoutinspector

import kotlinx.serialization.Serializable

/**
 * One node of a render's unmerged semantics tree. [ref] is its path of child indexes from the
 * root (`0.1.2`), kept from one render of a preview to the next; [role] is the role's name;
 * [text] and [label] join its own Text and ContentDescription.
 */
@Serializable
data class ComposeSemanticsNode(
  val ref: String,
  val testTag: String?,
  val role: String?,
  val text: String?,
  val label: String?,
  val boundsInRoot: PxBounds,
  val children: List<ComposeSemanticsNode> = emptyList(),
)

/** A rectangle in px. */
@Serializable
data class PxBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A named composable group of a render's slot tables. */
@Serializable
data class ComposableNode(
  val name: String,
  val bounds: PxBounds,
  val children: List<ComposableNode> = emptyList(),
)

/** What a caller asks to find in a semantics tree. */
sealed class SemanticsTarget {
  /** The node with this [ref]. */
  data class Ref(val ref: String) : SemanticsTarget()

  /** The nodes with this test [tag]. */
  data class Tag(val tag: String) : SemanticsTarget()

  /** The nodes with [role] where it is given and [text] where it is given. */
  data class RoleText(val role: String?, val text: String?) : SemanticsTarget()
}

/** The nodes of [root]'s tree, in order, that [target] matches on their own fields. */
fun resolveSemanticsTarget(root: ComposeSemanticsNode, target: SemanticsTarget): List<ComposeSemanticsNode> =
  listOf(root).filter {
    // Matches come in pre-order: a node before its descendants, and siblings in child order.
    // Fields compare exactly, so text must equal the joined text. A RoleText with both fields null
    // matches every node.
    when (target) {
      is SemanticsTarget.Ref -> it.ref == target.ref
      is SemanticsTarget.Tag -> it.testTag == target.tag
      is SemanticsTarget.RoleText ->
        (target.role == null || it.role == target.role) && (target.text == null || it.text == target.text)
    }
  } + root.children.flatMap { resolveSemanticsTarget(it, target) }
