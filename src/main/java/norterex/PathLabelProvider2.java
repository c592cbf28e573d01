/*
 * A list field of repository revisions whose labels combine the GitLab repository id and the
 * revision title.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class PathLabelProvider2 extends ObjectListField<RepoRevisionKey>
{
	final CreateMergeRequestDialog dialog;

	PathLabelProvider2(
		final CreateMergeRequestDialog dialog,
		final String text,
		final Composite parent)
	{
		super(text, parent);

		this.dialog = dialog;
	}

	/**
	 * Items must be RepoRevisionKey values whose repository is a GitLabRepositoryId; anything else
	 * fails with a ClassCastException.
	 */
	@NotNull
	@Override
	protected String toLabel(@NotNull final Object item)
	{
		final RepoRevisionKey redSide = (RepoRevisionKey) item;
		final GitLabRepositoryId repo = (GitLabRepositoryId) redSide.getRepo();
		return repo.getId() + '/' + redSide.getRevision().getTitle();
	}
}
