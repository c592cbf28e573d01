/*
 * Checkbox action mirroring the graph model's first-parents-only flag: it starts from the model's
 * value, and executing writes the selection back and refreshes the model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BoundTask extends UiAction {
    private final GraphModel model;
    public BoundTask(@NotNull GraphModel model) {
        this.model = model;
        setSelectable(true);
        setSelected(model.isFirstParentsOnly());
    }

    @Override
    protected void executeAction() {
        model.setFirstParentsOnly(isSelected());
        model.refresh();
    }
}
