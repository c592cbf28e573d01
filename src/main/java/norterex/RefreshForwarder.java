package norterex;

class RefreshForwarder implements DateChangeListener {
    final StashViewModel owner;

    RefreshForwarder(StashViewModel owner) {
        this.owner = owner;
    }

    public void refreshOnChange(RepoChangeEvent object) {
        this.owner.refresh();
    }

    @Override
    public void notifyChanged(Object object) {
        // The object must be a RepoChangeEvent. Any ref change triggers a full refresh.
        this.refreshOnChange((RepoChangeEvent) object);
    }
}
