/*
 * Refreshes the selection model on each change notification after casting the value to
 * AbstractBranchView; a value of any other type throws ClassCastException.
 */
package norterex;

class ShelfChangeListener implements DateChangeListener {
    final HgRepositorySelection model;

    ShelfChangeListener(HgRepositorySelection model) {
        this.model = model;
    }

    public void onShelfChanged(AbstractBranchView view) {
        model.refresh();
    }

    @Override
    public void notifyChanged(Object value) {
        onShelfChanged((AbstractBranchView)value);
    }
}
