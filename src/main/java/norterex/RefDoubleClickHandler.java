/*
 * Double-click handler that runs a configured action based on the current selection summary.
 */
package norterex;

class RefDoubleClickHandler implements DoubleClickHandler {
  final ObjectSupplier selection;
  final ActionLookup treeModel;
  final ActionId action;
  final RefTreeModel owner;

  RefDoubleClickHandler(RefTreeModel owner, ObjectSupplier selection, ActionLookup treeModel, ActionId action) {
    this.owner = owner;
    this.selection = selection;
    this.treeModel = treeModel;
    this.action = action;
  }

  @Override
  public boolean doubleClick() {
    RepoSnapshot info = (RepoSnapshot) this.selection.getObject();
    // The handler acts only when exactly one of hasSingleBookmark and hasSingleFile is true; it
    // then runs the looked-up action if it is enabled and returns true, and otherwise returns
    // false.
    if (info.hasSingleBookmark() == info.hasSingleFile()) {
      return false;
    } else {
      UiAction uiAction = this.treeModel.get(this.action);
      if (!uiAction.isEnabled()) {
        return false;
      } else {
        uiAction.performWithoutWidget();
        return true;
      }
    }
  }
}
