/*
 * Radio-style menu action for one SortOrder. It shows as checked when the tree's current order
 * equals its own. Running it writes two boolean prefs and fires a branches.refSorting event on the
 * key bus; for BY_NAME both prefs become false. It adds itself to the tree's sortListeners so
 * refreshChecked can be run again when the order changes.
 */
package norterex;

final class SortRefsOption extends UiAction {
    final BranchBrowser tree;
    private final SortOrder sortOrder;
    private final Settings prefs;
    private final EventBus keys;

    public SortRefsOption(BranchBrowser browser, SortOrder sortOrder, Settings prefs, EventBus keys) {
        tree = browser;
        this.sortOrder = sortOrder;
        this.prefs = prefs;
        this.keys = keys;
        this.setSelectable(true);
        this.setRadioStyle(true);
        // Sets the initial check state before the action is registered with the tree.
        refreshChecked();
        browser.sortListeners.add(this);
    }

    @Override
    protected void executeAction() {
        // Together the two flags encode the order; AS_IS and BY_NAME both leave both flags false.
        prefs.setBoolean("branches.sortRefs.byDate", this.sortOrder == SortOrder.BY_DATE);
        prefs.setBoolean("branches.sortRefs.numbersReversed", this.sortOrder == SortOrder.BY_NAME_NUMBERS_REVERSED);
        keys.fireEvent("branches.refSorting");
    }

    final void refreshChecked() {
        setSelected(tree.sortOrder == this.sortOrder);
    }

    @Override
    protected boolean allowsToggle() {
        // Returning false keeps an already checked radio item from being unchecked by a click.
        return false;
    }
}
