/*
 * Lists the squash dialog's commits so one can be chosen as the authorship source. Each commit is
 * labelled with the owner dialog's current date formatter and the commit's summary.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class AuthorshipList extends ObjectListField {

	final SquashCommitsDialog owner;


	AuthorshipList(SquashCommitsDialog owner, String label, Composite parent)
	{
		super(label, parent);
		this.owner = owner;
	}


	@NotNull
	protected String formatCommitLabel (@NotNull CommitInfo4 commit)
	{
		// Label example: "<formatted date> - <summary>".
		return owner.dateFormats.getFormatter().format(commit.getDate()) + " - " + commit.getSummary();
	}


	@NotNull
	@Override
	protected String toLabel (@NotNull Object object)
	{
		// Items must be CommitInfo4 instances; any other object fails this cast.
		return formatCommitLabel((CommitInfo4) object);
	}

}
