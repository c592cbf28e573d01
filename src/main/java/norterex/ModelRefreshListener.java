package norterex;

class ModelRefreshListener implements SelectionChangeListener2 {
    final SelectionEvent2 model;

    ModelRefreshListener(SelectionEvent2 model) {
        this.model = model;
    }

    @Override
    public void notifyChanged() {
        // Any change from the event bus rebuilds the whole selection state.
        model.refresh();
    }
}
