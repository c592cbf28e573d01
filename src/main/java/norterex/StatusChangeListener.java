/*
 * Refreshes the owner's commit table on every status change, without inspecting the changed model.
 */
package norterex;

class StatusChangeListener implements DateChangeListener {
    final LogView4 owner;

    StatusChangeListener(LogView4 logView4) {
        this.owner = logView4;
    }

    public void onStatusChanged(RefreshableModel model) {
        this.owner.commitTable.refresh();
    }

    @Override
    public void notifyChanged(Object o) {
        onStatusChanged((RefreshableModel) o);
    }
}
