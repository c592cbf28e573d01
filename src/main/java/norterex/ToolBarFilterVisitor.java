/*
 * Fills a live toolbar container from a ToolBarStructure. Each separator sets the container's
 * drop-down flag from its stretching value. Each action is looked up and added, unless the lookup
 * finds nothing or the action is hidden while the structure's filtered flag is set.
 */
package norterex;

class ToolBarFilterVisitor implements ToolBarVisitor {
    final ToolbarContainer source;
    final ActionLookup filter;
    final ToolBarStructure owner;

    ToolBarFilterVisitor(ToolBarStructure owner, ToolbarContainer source, ActionLookup filter) {
        this.owner = owner;
        this.source = source;
        this.filter = filter;
    }

    @Override
    public void visitStretching(boolean stretching) {
        this.source.setDropDown(stretching);
    }

    @Override
    public void visitAction(ActionId action) {
        UiAction a = this.filter.find(action);
        if (a != null && (!this.owner.filtered || a.isVisible())) {
            this.source.addValidatedItem(a);
        }
    }
}
