/*
 * Copy action that puts each selected changeset's relative path on the clipboard, with selection
 * handling, sorting and joining done by CopyPathActionBase.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class CopyRelativePathAction
	extends CopyPathActionBase
{
	CopyRelativePathAction(
		final RepoContext context,
		final Display display)
	{
		super(context, display);
	}

	@Override
	protected String toPath(final Changeset item)
	{
		String path = item.getRelativePath();

		// With the useBackslash preference on, every '/' becomes '\', so src/a/B.java is copied as
		// src\a\B.java.
		if (useBackslash.getValue())
		{
			path = path.replace('/', '\\');
		}

		return path;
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
