/*
 * Fills the file context menu with six file actions, a separator, then the two copy actions, each
 * added by its action ID in the order shown.
 */
package norterex;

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
		menu.addItem(ActionIds.compareWithWorkingTree);
		menu.addItem(ActionIds.showChanges);
		menu.addItem(ActionIds.open);
		menu.addItem(ActionIds.saveAs);
		menu.addItem(ActionIds.log);
		menu.addItem(ActionIds.annotate);

		menu.addSeparator();

		menu.addItem(ActionIds.copyRelativePath);
		menu.addItem(ActionIds.copyName);
	}
}
