package norterex;

class EnabledUpdater implements ContextListener2 {
    final CommitSelectionModel item;
    final CommitTableView presenter;

    EnabledUpdater(CommitTableView presenter, CommitSelectionModel item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void contextChanged() {
        // The action is enabled exactly when the item reports no selection, so the two states are
        // inverse.
        presenter.getAction().setEnabled(!item.hasSelection());
    }
}
