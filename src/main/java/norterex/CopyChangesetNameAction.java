/*
 * Copy action whose clipboard text is each selected changeset's name; applicability and copying go
 * through CopyPathActionBase, which calls toPath for every collected changeset.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class CopyChangesetNameAction
	extends CopyPathActionBase
{
	CopyChangesetNameAction(
		final RepoContext context,
		final Display display)
	{
		super(context, display);
	}

	@Override
	protected String toPath(final Changeset item)
	{
		return item.getName();
	}

	@Override
	protected boolean isApplicableTo(final @NotNull Object object)
	{
		return super.isApplicable((RepoContext) object);
	}

	@Override
	protected void performOn(final @NotNull Object object)
	{
		super.copyPaths((RepoContext) object);
	}
}
