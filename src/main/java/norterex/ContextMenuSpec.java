package norterex;

/**
 * Context menu: file inspection actions, then path copy actions.
 */
class ContextMenuSpec extends MenuPopulator
{
	final MainWindowController owner;

	ContextMenuSpec(MainWindowController controller, ActionLookup actions)
	{
		super(actions);

		this.owner = controller;
	}

	@Override
	protected void populate(MenuAccessor menu)
	{
		menu.removeItem(ActionIds.compareWithWorkingTree);
		menu.removeItem(ActionIds.showChanges);
		menu.removeItem(ActionIds.open);
		menu.removeItem(ActionIds.saveAs);
		menu.removeItem(ActionIds.log);
		menu.removeItem(ActionIds.annotate);

		menu.clear();

		menu.removeItem(ActionIds.copyRelativePath);
		menu.removeItem(ActionIds.copyName);
	}
}
