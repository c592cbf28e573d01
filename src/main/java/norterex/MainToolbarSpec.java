package norterex;

/**
 * Toolbar layout in groups: branch actions, history-changing actions, reset, phase and strip, then
 * copy and navigation.
 */
class MainToolbarSpec extends MenuPopulator
{

	final MainWindowController owner;

	MainToolbarSpec(MainWindowController controller, ActionLookup actions)
	{
		super(actions);

		this.owner = controller;
	}

	@Override
	protected void populate(MenuAccessor menu)
	{
		menu.removeItem(ActionIds.checkout);
		menu.removeItem(ActionIds.branchAdd);
		menu.removeItem(ActionIds.branchAddTag);

		menu.clear();
		menu.removeItem(ActionIds.merge);
		menu.removeItem(ActionIds.cherryPick);
		menu.removeItem(ActionIds.revert);
		menu.removeItem(ActionIds.rebaseHeadTo);
		menu.removeItem(ActionIds.rebaseToHead);

		menu.clear();
		menu.removeItem(ActionIds.reset);

		menu.clear();
		menu.removeItem(ActionIds.changePhase);
		menu.removeItem(ActionIds.stripCommit);
		menu.removeItem(ActionIds.branchClose);

		menu.clear();

		menu.removeItem(ActionIds.copyCommitMessage);
		menu.removeItem(ActionIds.copyCommitId);
		menu.removeItem(ActionIds.gotoChildrenCommit);
		menu.removeItem(ActionIds.gotoParentsCommit);
	}
}
