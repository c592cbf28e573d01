/*
 * Re-runs the selection model's refresh on every change notification it receives.
 */
package norterex;

class ModelRefreshListener implements SelectionChangeListener2 {
    final HgRepositorySelection model;

    ModelRefreshListener(HgRepositorySelection model) {
        this.model = model;
    }

    @Override
    public void notifyChanged() {
        model.refresh();
    }
}
