/*
 * Turns line actions from the diff preview into scheduled stage or revert work, based on the kind
 * of entry the preview's content loader was created for. onPrevious maps to performPrimary, which
 * only stages working-tree lines taken from the left side. onNext maps to performSecondary, which
 * reverts working-tree lines or stages index lines taken from the right side. Any other entry kind
 * throws RegistrationException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitSelectionActionHandler extends ExpiringTaskCache {
	public CommitSelectionActionHandler(@NotNull CommitListPanel commitListPanel, @NotNull EnvironmentFactory environmentFactory, @NotNull TaskContext taskContext, @NotNull EdtHolder interactionCallback) {
		super(commitListPanel, environmentFactory, taskContext, interactionCallback);
	}

	public void performPrimary(PreviewDiffLines s, LineList lines) {
		RepoPath path = s.getLineSource();
		ChangeEntry3 changeEntry = itemOf(s);

		if (changeEntry.getKind() == RevisionTarget.WORKING_TREE) {
			UnixPath sourceFile = changeEntry.getOtherCommit();
			// When the entry has an other-commit path, staging targets that path under the preview
			// path's root instead of the preview's own path.
			RepoPath target = sourceFile != null ? new RepoPath(path.getRoot(), sourceFile) : path;
			// The left separators must be present; only the left lines and separators feed the
			// stage.
			scheduleStage(target, lines, s.getLeftLines(), Assertions.checkNotNull(s.getLeftSeparators()));
		} else {
			throw new RegistrationException();
		}
	}

	public void performSecondary(PreviewDiffLines s, LineList lines) {
		RepoPath path = s.getLineSource();
		RevisionTarget revisionTarget = itemOf(s).getKind();

		if (revisionTarget == RevisionTarget.WORKING_TREE) {
			scheduleRevert(path, lines, s.getRightLines(), Assertions.checkNotNull(s.getRightSeparators()));
		} else if (revisionTarget == RevisionTarget.INDEX) {
			scheduleStage(path, lines, s.getRightLines(), Assertions.checkNotNull(s.getRightSeparators()));
		} else {
			throw new RegistrationException();
		}
	}

	/**
	 * Assumes the preview's content source is a RevisionFileLoader, such as
	 * CommitListPanel.loadContentSource creates; its request is the entry key.
	 */
	private static ChangeEntry3 itemOf(PreviewDiffLines s) {
		return ((RevisionFileLoader) s.getContentSource()).getRequest();
	}

	@Override
	public void onNext(PreviewContentSource preview, LineList lines) {
		performSecondary((PreviewDiffLines) preview, lines);
	}

	@Override
	public void onPrevious(PreviewContentSource preview, LineList lines) {
		performPrimary((PreviewDiffLines) preview, lines);
	}
}
