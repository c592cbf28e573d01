package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolbarMenuProvider extends ToolContextMenu
{
	private final ToolActionFactory3 provider;


	public ToolbarMenuProvider(final @NotNull ActionLookup repository,final @NotNull ToolRegistry toolRegistry,final ToolActionFactory3 provider)
	{
		super(repository,toolRegistry);
		this.provider=provider;
	}


	/**
	 * Builds three groups split by addSeparator(): open and compare with the tools, then save and history
	 * actions, then copy actions.
	 */
	@Override
	protected void populate(final @NotNull MenuAccessor accessor,final @Nullable Point point)
	{
		accessor.addItem(ActionIds.showChanges);
		accessor.addItem(ActionIds.compareWithWorkingTree);
		accessor.addItem(ActionIds.open);
		// Tools are added inside the first group, before its addSeparator, so they sit beside the open
		// actions.
		addTools(accessor);
		accessor.addSeparator();

		accessor.addItem(ActionIds.saveAs);
		accessor.addItem(ActionIds.log);
		accessor.addItem(ActionIds.annotate);
		accessor.addItem(ActionIds.investigate);
		accessor.addSeparator();

		accessor.addItem(ActionIds.copyPath);
		accessor.addItem(ActionIds.copyRelativePath);
		accessor.addItem(ActionIds.copyName);
	}


	/**
	 * Returns null for tools that take no file tokens or are explicitly marked as not for files.
	 */
	@Override
	protected @Nullable ContextAction createToolItem(final @NotNull EditorSetting editorSetting)
	{
		if (!editorSetting.usesFileTokens())
		{
			return null;
		}

		Object forFiles=editorSetting.getForFiles();
		// Only an explicit FALSE excludes the tool; null or any other value still lets the item be
		// created.
		if (Boolean.FALSE.equals(forFiles))
		{
			return null;
		}

		final ContextAction action=provider.createToolAction(editorSetting);
		if (action==null) return null;
		// The two leading spaces indent tool names under the preceding items.
		action.setName("  "+action.getName());

		return action;
	}
}
