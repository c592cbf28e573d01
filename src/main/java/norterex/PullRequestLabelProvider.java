/*
 * List field that shows each RepoRevisionKey as text built from its repository's display name and
 * its revision's title.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class PullRequestLabelProvider extends ObjectListField
{
	final CreatePullRequestPage parent;

	PullRequestLabelProvider(CreatePullRequestPage parent, String param1String,
	                         Composite param1Composite)
	{
		super(param1String, param1Composite);
		this.parent = parent;
	}

	// Label is "<repository>/<revision>"
	@NotNull
	protected String buildLabel(@NotNull RepoRevisionKey param1L) {
		if (param1L == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
		RepositoryId2 repositoryId = (RepositoryId2)param1L.getRepo();
		// Example: display name core and revision title Fix login give core/Fix login.
		return repositoryId.getDisplayName() + "/" + param1L.getRevision().getTitle();
	}

	@Override
	@NotNull
	protected String toLabel(@NotNull Object paramObject) { if (paramObject == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
		// Every list entry must be a RepoRevisionKey whose repository is a RepositoryId2, or the
		// casts throw ClassCastException.
		return buildLabel((RepoRevisionKey)paramObject);
	}
}
