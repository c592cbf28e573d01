package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Shows each selectable target branch of a GitLab merge request as a one-line label; the owning
 * dialog is kept so the list can refer back to it.
 */
class MergeTargetField extends ObjectListField
{
	final CreateMergeRequestDialog parent;

	MergeTargetField(CreateMergeRequestDialog parent, String label, Composite composite)
	{
		super(label, composite);
		this.parent = parent;
	}

	// Label is "<project>/<branch>"
	@NotNull
	protected String buildLabel(@NotNull RepoRevisionKey target) {
		GitLabRepositoryId repositoryId = (GitLabRepositoryId)target.getRepo();
		return repositoryId.getDisplayName() + "/" + target.getRevision().getTitle();
	}

	@Override
	@NotNull
	protected String toLabel(@NotNull Object item) {
		return buildLabel((RepoRevisionKey)item);
	}
}
