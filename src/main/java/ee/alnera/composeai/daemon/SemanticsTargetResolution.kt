package ee.alnera.composeai.daemon

import androidx.compose.ui.ImageComposeScene
import ee.alnera.composeai.daemon.protocol.RenderResponse
import ee.alnera.composeai.daemon.protocol.SemanticsInputTarget
import ee.alnera.composeai.daemon.protocol.SemanticsTargetCandidate
import ee.alnera.composeai.daemon.protocol.SemanticsTargetUnresolvedCode
import ee.alnera.composeai.daemon.protocol.SemanticsTargetUnresolvedReason
import ee.alnera.composeai.data.layoutinspector.ComposeSemanticsNode
import ee.alnera.composeai.data.layoutinspector.SemanticsTarget
import ee.alnera.composeai.data.layoutinspector.resolveSemanticsTarget

/**
 * Bridge the protocol-side typed `SemanticsInputTarget` to the `:data:layoutinspector`
 * resolver's local sealed type. A non-blank ref wins over a non-blank test tag, which
 * wins over role/text; returns `null` when nothing is set.
 */
internal fun SemanticsInputTarget.toSemanticsTarget(): SemanticsTarget? {
    return when {
        // Branch order sets precedence: a non-blank ref is used even when a tag, role or text is
        // also set.
        !ref.isNullOrBlank() -> SemanticsTarget.Ref(ref)
        !testTag.isNullOrBlank() -> SemanticsTarget.Tag(testTag)
        // Role and text are passed through as given, so either one may still be null; a blank ref
        // or tag with no role or text falls through to null.
        role != null || text != null -> SemanticsTarget.RoleText(role, text)
        else -> null
    }
}

/**
 * Build the Compose semantics tree for an offscreen render scene from the unmerged
 * root semantics node of its first semantics owner, via
 * [ComposeSemanticsDataProducer.buildPayload]. Returns `null` when the scene has no
 * semantics owner or root node.
 */
internal fun ImageComposeScene.composeSemanticsRoot(): ComposeSemanticsNode? {
    // Only the first semantics owner is read; any other owners in the scene are left out of the
    // tree.
    val owner = semanticsOwners.firstOrNull() ?: return null
    // The unmerged tree keeps each child node separate instead of folding it into its merged
    // ancestor.
    val rootSemanticsNode = owner.unmergedRootSemanticsNode ?: return null
    return ComposeSemanticsDataProducer.buildPayload(rootSemanticsNode).root
}

/**
 * Map a `:data:layoutinspector` [ComposeSemanticsNode] into the wire
 * `SemanticsTargetCandidate` shape, keeping only the identifying fields and bounds.
 */
internal fun ComposeSemanticsNode.toTargetCandidate(): SemanticsTargetCandidate =
    SemanticsTargetCandidate(
        ref = ref,
        testTag = testTag,
        role = role,
        text = text,
        label = label,
        bounds = boundsInRoot,
    )

/** Build the wire `SemanticsTargetUnresolvedReason` for a given failure code. */
internal fun semanticsTargetUnresolvedReason(
    code: SemanticsTargetUnresolvedCode,
    target: SemanticsInputTarget,
    matchCount: Int,
    candidates: List<ComposeSemanticsNode>,
): SemanticsTargetUnresolvedReason =
    SemanticsTargetUnresolvedReason(
        code = code,
        target = target,
        matchCount = matchCount,
        candidates = candidates.map { it.toTargetCandidate() },
    )

/** This answer with [input]'s one node in `target`, or why there is none in `unresolved`. */
internal fun RenderResponse.resolving(input: SemanticsInputTarget?): RenderResponse {
    input ?: return this
    fun unresolved(
        code: SemanticsTargetUnresolvedCode,
        matches: List<ComposeSemanticsNode> = emptyList(),
        candidates: List<ComposeSemanticsNode> = matches,
    ) = copy(unresolved = semanticsTargetUnresolvedReason(code, input, matches.size, candidates))
    val target = input.toSemanticsTarget() ?: return unresolved(SemanticsTargetUnresolvedCode.EMPTY_TARGET)
    val root = semantics ?: return unresolved(SemanticsTargetUnresolvedCode.NO_SEMANTICS)
    val matches = resolveSemanticsTarget(root, target)
    return when (matches.size) {
        1 -> copy(target = matches[0].toTargetCandidate())
        // No match: every node that carries a test tag, role, text or label is a candidate.
        0 -> unresolved(
            SemanticsTargetUnresolvedCode.NOT_FOUND,
            candidates = resolveSemanticsTarget(root, SemanticsTarget.RoleText(null, null))
                .filter { listOfNotNull(it.testTag, it.role, it.text, it.label).any() },
        )
        else -> unresolved(SemanticsTargetUnresolvedCode.AMBIGUOUS, matches)
    }
}
