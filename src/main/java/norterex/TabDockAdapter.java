/*
 * Listens to a DockControl: label changes are copied to its host item's text, and visibility
 * changes refresh its selection.
 */
package norterex;

/**
 * Forwards the change notifications of a dock control.
 */
class TabDockAdapter implements ChangeListener {
    final DockControl target;

    TabDockAdapter(DockControl target) {
        this.target = target;
    }

    @Override
    public void onChanged() {
        target.hostItem.setText(target.dockable.getLabel());
    }

    @Override
    public void onVisibilityChanged() {
        target.refreshSelection();
    }
}
