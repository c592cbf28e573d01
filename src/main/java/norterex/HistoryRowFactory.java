/*
 * Turns editor settings into tool actions for the log panel; a setting yields an action only if it
 * needs confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HistoryRowFactory extends ToolMenuBuilder
{
	final RepositoryViewContext context;
	final LogPanel owner;

	HistoryRowFactory(LogPanel panel, ToolRegistry registry, RepositoryViewContext context)
	{
		super(registry);

		this.owner = panel;
		this.context = context;
	}

	@Nullable
	@Override
	protected ContextAction createToolItem(@NotNull EditorSetting setting)
	{
		if (setting == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// Returning null means this setting gets no tool item.
		if (!setting.isRequiresConfirmation())
		{
			return null;
		}

		return new DirectoryOperationAction(
		  setting,
		  context.getRemoteCatalog(),
		  owner.getRootItem().getDirectory(),
		  owner.selectionModel,
		  owner.getSettings(),
		  owner.getRepository());

	}
}
