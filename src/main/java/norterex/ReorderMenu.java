package norterex;

/**
 * Commit context menu for the reorder view, listing reorder, ref, merge, push and copy actions.
 */
class ReorderMenu extends MenuPopulator {

    final MenuFactory owner;

    ReorderMenu(MenuFactory menuFactory, ActionLookup lookup) {
        super(lookup);
        this.owner = menuFactory;
    }

    @Override
    protected void populate(MenuAccessor submenu) {
        // The clear calls between removeItem groups act as group breaks, so the groups stay apart.
        submenu.removeItem(ActionIds.log);

        submenu.clear();
        submenu.removeItem(ActionIds.editCommitMessage);
        submenu.removeItem(ActionIds.editCommitAuthor);
        submenu.removeItem(ActionIds.squashCommits);

        // On the Mac a single ampersand gives a literal ampersand; elsewhere it must be doubled so
        // it is not read as a mnemonic.
        submenu.getMenu().addLabel("Reorder Commits\tDrag " + (Platform2.isMac() ? "&" : "&&") + " Drop");

        submenu.clear();
        submenu.removeItem(ActionIds.checkout);
        submenu.removeItem(ActionIds.branchAdd);
        submenu.removeItem(ActionIds.branchAddTag);

        submenu.clear();
        submenu.removeItem(ActionIds.merge);
        submenu.removeItem(ActionIds.cherryPick);
        submenu.removeItem(ActionIds.revert);
        submenu.removeItem(ActionIds.rebaseHeadTo);
        submenu.removeItem(ActionIds.rebaseInteractive);
        submenu.removeItem(ActionIds.branchSplit);

        submenu.clear();
        submenu.removeItem(ActionIds.pushCommits);
        submenu.removeItem(ActionIds.reset);

        submenu.clear();
        submenu.removeItem(ActionIds.copyCommitMessage);
        submenu.removeItem(ActionIds.copyCommitId);
    }
}
