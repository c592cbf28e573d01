/*
 * Checkable menu item bound to an ObservableBoolean: running it flips the value and refreshes the
 * owning group, and every change to the value is mirrored into the checked state through the
 * listener registered in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BooleanCheckItem extends UiAction implements DateChangeListener {
    private final EditorGroup owner;
    private final ObservableBoolean model;

    public BooleanCheckItem(@NotNull EditorGroup owner, @NotNull ObservableBoolean model) {
        super();
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.owner = owner;
        this.model = model;
        setSelectable(true);
        setSelected(model.getValue());
        model.addListener(this);
    }

    @Override
    protected void executeAction() {
        model.setValue(!model.getValue());
        // The flip always changes the value, so listeners, including this item, are notified
        // before the group refreshes.
        owner.refresh();
    }

    public void onModelChanged(ObservableBoolean source) {
        setSelected(model.getValue());
    }

    @Override
    public void notifyChanged(Object source) {
        onModelChanged((ObservableBoolean) source);
    }
}
