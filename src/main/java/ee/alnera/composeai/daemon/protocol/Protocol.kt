package ee.alnera.composeai.daemon.protocol

import ee.alnera.composeai.data.layoutinspector.PxBounds
import kotlinx.serialization.Serializable

/** The semantics node a request asks about: by ref, by test tag, or by role and text. */
@Serializable
data class SemanticsInputTarget(
  val ref: String? = null,
  val testTag: String? = null,
  val role: String? = null,
  val text: String? = null,
)

/** A semantics node that a target resolved to, or that could have been meant. */
@Serializable
data class SemanticsTargetCandidate(
  val ref: String,
  val testTag: String?,
  val role: String?,
  val text: String?,
  val label: String?,
  val bounds: PxBounds,
)

/** Why a target resolved to no single node. */
enum class SemanticsTargetUnresolvedCode {
  /** The target names nothing. */
  EMPTY_TARGET,

  /** The render has no semantics tree. */
  NO_SEMANTICS,

  /** No node matches. */
  NOT_FOUND,

  /** More than one node matches. */
  AMBIGUOUS,
}

/** A target that did not resolve: why, how many nodes matched, and the nodes to choose from. */
@Serializable
data class SemanticsTargetUnresolvedReason(
  val code: SemanticsTargetUnresolvedCode,
  val target: SemanticsInputTarget,
  val matchCount: Int,
  val candidates: List<SemanticsTargetCandidate>,
)
