package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The ref states that a ref tree shows and changes, read from and written to the selection model
 * it is connected to by {@link ObservableFilter#connect}.
 */
public class ObservableHandler implements RefStateProvider {

    private RefreshableModel model;

    void setModel(@NotNull RefreshableModel model) {
        this.model = model;
    }

    @NotNull
    private RefreshableModel model() {
        return Assertions.checkNotNull(model);
    }

    @Override
    public boolean isItemVisible(@NotNull TreeItem2 item) {
        return model().isSelected(item);
    }

    @Override
    public Boolean refState(@NotNull GroupItem ref) {
        return model().stateOf(ref);
    }

    @Override
    public boolean isRefExpanded(@NotNull GroupItem ref) {
        return model().isUpdatable(ref);
    }

    @Override
    public void loadStates(@NotNull RefState state) {
        model().setStates(state);
    }

    /**
     * The listener hears of every change of the model, with these ref states as the changed
     * object.
     */
    @Override
    public void addListener(@NotNull DateChangeListener listener) {
        model().addListener(changed -> listener.notifyChanged(this));
    }
}
