package ee.alnera.composeai.daemon.protocol

import ee.alnera.composeai.daemon.ResolvedRenderParams
import ee.alnera.composeai.data.layoutinspector.ComposableNode
import ee.alnera.composeai.data.layoutinspector.ComposeSemanticsNode
import ee.alnera.composeai.data.layoutinspector.PxBounds
import ee.alnera.composeai.data.theme.ThemePayload
import kotlinx.serialization.Serializable

/** The semantics node a request asks about: by ref, by test tag, or by role and text. */
@Serializable
data class SemanticsInputTarget(
  val ref: String? = null,
  val testTag: String? = null,
  val role: String? = null,
  val text: String? = null,
)

/** A semantics node that a target resolved to, or could have meant. */
@Serializable
data class SemanticsTargetCandidate(
  val ref: String,
  val testTag: String?,
  val role: String?,
  val text: String?,
  val label: String?,
  val bounds: PxBounds,
)

/** Why a target found no single node. */
enum class SemanticsTargetUnresolvedCode { EMPTY_TARGET, NO_SEMANTICS, NOT_FOUND, AMBIGUOUS }

/** A target that did not resolve: why, how many nodes matched, and the nodes to choose from. */
@Serializable
data class SemanticsTargetUnresolvedReason(
  val code: SemanticsTargetUnresolvedCode,
  val target: SemanticsInputTarget,
  val matchCount: Int,
  val candidates: List<SemanticsTargetCandidate>,
)

/** One request line: render [function] of [previewClass]. */
@Serializable
internal data class RenderRequest(
  val previewClass: String,
  val function: String,
  val params: ResolvedRenderParams,
  val themeProvider: String?,
  val target: SemanticsInputTarget?,
)

/** The answer to one request line: what was rendered, or [error]. */
@Serializable
data class RenderResponse(
  val output: String? = null,
  val kind: String? = null,
  val assetPath: String? = null,
  val theme: ThemePayload? = null,
  val semantics: ComposeSemanticsNode? = null,
  val composables: List<ComposableNode>? = null,
  val target: SemanticsTargetCandidate? = null,
  val unresolved: SemanticsTargetUnresolvedReason? = null,
  val error: String? = null,
)
