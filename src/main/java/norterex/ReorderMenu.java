/*
 * Fills a commit submenu in fixed groups: log; editing and squashing; checkout and branch
 * creation; merge, cherry-pick, revert and rebase; push and reset; and copying. A plain label
 * describing reordering by drag and drop follows the squash item.
 */
package norterex;

class ReorderMenu extends MenuPopulator {

    final MenuFactory owner;

    ReorderMenu(MenuFactory menuFactory, ActionLookup lookup) {
        super(lookup);
        this.owner = menuFactory;
    }

    @Override
    protected void populate(MenuAccessor submenu) {
        // The addSeparator calls between addItem groups act as group breaks, so the groups stay apart.
        submenu.addItem(ActionIds.log);

        submenu.addSeparator();
        submenu.addItem(ActionIds.editCommitMessage);
        submenu.addItem(ActionIds.editCommitAuthor);
        submenu.addItem(ActionIds.squashCommits);

        // SWT treats '&' in menu text as a mnemonic marker, so '&&' is written to show a literal
        // ampersand, except on Mac, where a single '&' is used. The tab sets the drag hint apart
        // from the label.
        submenu.getMenu().addLabel("Reorder Commits\tDrag " + (Platform2.isMac() ? "&" : "&&") + " Drop");

        submenu.addSeparator();
        submenu.addItem(ActionIds.checkout);
        submenu.addItem(ActionIds.branchAdd);
        submenu.addItem(ActionIds.branchAddTag);

        submenu.addSeparator();
        submenu.addItem(ActionIds.merge);
        submenu.addItem(ActionIds.cherryPick);
        submenu.addItem(ActionIds.revert);
        submenu.addItem(ActionIds.rebaseHeadTo);
        submenu.addItem(ActionIds.rebaseInteractive);
        submenu.addItem(ActionIds.branchSplit);

        submenu.addSeparator();
        submenu.addItem(ActionIds.pushCommits);
        submenu.addItem(ActionIds.reset);

        submenu.addSeparator();
        submenu.addItem(ActionIds.copyCommitMessage);
        submenu.addItem(ActionIds.copyCommitId);
    }
}
