package norterex;

class EnabledUpdater implements ActionContextListener {
    final CommitSelectionModel item;
    final CommitTableView presenter;

    EnabledUpdater(CommitTableView presenter, CommitSelectionModel item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void contextChanged() {
        // The compare view's actions are disabled while the log selection is busy, as ActionEnabler
        // does for the git log.
        presenter.getState().setEnabled(!item.isBusy());
    }
}
