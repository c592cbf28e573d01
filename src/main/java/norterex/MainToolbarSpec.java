/*
 * Fills the main toolbar in five separated groups: checkout and adding branches and tags; merge,
 * cherry-pick, revert and both rebases; reset; phase change, strip and branch close; then copying
 * commit data and jumping to child or parent commits.
 */
package norterex;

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
		menu.addItem(ActionIds.checkout);
		menu.addItem(ActionIds.branchAdd);
		menu.addItem(ActionIds.branchAddTag);

		menu.addSeparator();
		menu.addItem(ActionIds.merge);
		menu.addItem(ActionIds.cherryPick);
		menu.addItem(ActionIds.revert);
		menu.addItem(ActionIds.rebaseHeadTo);
		menu.addItem(ActionIds.rebaseToHead);

		menu.addSeparator();
		menu.addItem(ActionIds.reset);

		menu.addSeparator();
		menu.addItem(ActionIds.changePhase);
		menu.addItem(ActionIds.stripCommit);
		menu.addItem(ActionIds.branchClose);

		menu.addSeparator();

		menu.addItem(ActionIds.copyCommitMessage);
		menu.addItem(ActionIds.copyCommitId);
		menu.addItem(ActionIds.gotoChildrenCommit);
		menu.addItem(ActionIds.gotoParentsCommit);
	}
}
