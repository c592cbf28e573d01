/*
 * Shared base for the copy-path actions: it decides from a RepoContext whether anything is
 * selected, collects the selected changesets, maps each through the subclass's toPath, and copies
 * the sorted, de-duplicated result to the clipboard. The static factories create the three
 * concrete actions, and applyShortcuts attaches the two copy accelerators to a builder.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class CopyPathActionBase
	extends RepoContextBase
{
	public static final Accelerator copyShortcut = Accelerator.of(4325376, 67);
	public static final Accelerator copyAltShortcut =
		Accelerator.of(196608, 16777225);

	static final BooleanProperty useBackslash = new UseBackslashPathProperty();

	protected abstract String toPath(Changeset changeset);

	public static ShortcutBuilder applyShortcuts(final ShortcutBuilder builder)
	{
		builder.accelerators(copyAltShortcut, copyShortcut);
		return builder;
	}

	public static UiAction createFullPathAction(final RepoContext context, final Display display)
	{
		return new CopyFullPathAction(context, display);
	}

	public static UiAction createRelativePathAction(final RepoContext context, final Display display)
	{
		return new CopyRelativePathAction(context, display);
	}

	public static UiAction createNameAction(final RepoContext context, final Display display)
	{
		return new CopyChangesetNameAction(context, display);
	}

	private final Display display;

	CopyPathActionBase(
		final RepoContext context,
		final Display display
	)
	{
		super(context);
		this.display = display;

		// Registration happens inside the base constructor, after display has been assigned.
		register();
	}

	protected final boolean isApplicable(final @NotNull RepoContext context)
	{
		// Any selected tree item is enough; otherwise a selected revision or a child item of the
		// info context enables the action.
		if (context.getRepository().hasItems())
		{
			return true;
		}

		final RevisionSelection revisionContext = context.getState();
		final ItemSource3 parentContext = context.getInfo();

		return revisionContext.getRevisionCount() > 0 || parentContext.getChildItems().size() > 0;
	}

	@Override
	protected boolean allowsMultiple()
	{
		return true;
	}

	protected final void copyPaths(final @NotNull RepoContext context)
	{
		final ItemSource3 parentContext = context.getInfo();
		final TreeSelection repoContext = context.getRepository();
		final RevisionSelection revisionContext = context.getState();

		// A set drops duplicates, so two items mapping to the same string give a single line.
		final Set<String> set = new HashSet<>();
		final Collection<DatedProjectNode> items = repoContext.getItems();
		// Selected tree items take precedence; only when there are none are the selected
		// revisions, each as its repository root path, and the child items collected together.
		if (items.size() > 0)
		{
			for (final var item : items)
			{
				set.add(toPath(item.getStatus()));
			}
		}
		else
		{
			for (final var revision : (Set<Repository>) revisionContext.getRevisions())
			{
				set.add(toPath(RepoPath.of(revision.getAbsoluteDirectory(), UnixPath.ROOT)));
			}

			for (final var root : (Collection<DatedProjectNode>) parentContext.getChildItems())
			{
				set.add(toPath(root.getStatus()));
			}
		}

		final var paths = CollectionUtils.naturalSortedCopy(set);
		final var builder = new StringBuilder();

		for (final var path : paths)
		{
			// The newline goes between entries only, so paths a and b copy as "a\nb" with no
			// trailing newline, and an empty set copies an empty string.
			if (builder.length() > 0)
			{
				builder.append('\n');
			}

			builder.append(path);
		}
		DpiUtil.copyToClipboard(builder.toString(), this.display);
	}

	@Override
	protected boolean isApplicableTo(final @NotNull Object object)
	{
		return isApplicable((RepoContext) object);
	}

	@Override
	protected void performOn(final @NotNull Object object)
	{
		copyPaths((RepoContext) object);
	}
}
