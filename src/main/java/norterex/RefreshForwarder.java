package norterex;

class RefreshForwarder implements DateChangeListener {
    final StashViewModel owner;

    RefreshForwarder(StashViewModel owner) {
        this.owner = owner;
    }

    public void refreshOnChange(GitObject object) {
        this.owner.refresh();
    }

    @Override
    public void notifyChanged(Object object) {
        // The object must be a GitObject. Any ref change triggers a full refresh.
        this.refreshOnChange((GitObject) object);
    }
}
