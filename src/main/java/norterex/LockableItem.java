/*
 * Holds an active flag and an optional list field whose selection is the current commit. Each
 * change fires a context change so that dependent actions check again. Without a bound field,
 * getCurrent is null and getItems is empty, while setCurrent asserts that a field is bound.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class LockableItem extends ActionContext {
    private boolean active;
    private ObjectListField model;

    protected LockableItem() {
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        UiThread.checkSwtThread();
        // Must run on the SWT thread, and fires only when the value really changes.
        if (this.active != active) {
            this.active = active;
            this.fireContextChanged();
        }
    }

    @Nullable
    public final AnnotatedCommit getCurrent() {
        return this.model != null ? (AnnotatedCommit)this.model.getSelectedItem() : null;
    }

    public final List getItems() {
        return this.model != null ? this.model.getItems() : Collections.emptyList();
    }

    public final void setCurrent(AnnotatedCommit aHash) {
        Assertions.check(this.model != null);
        this.model.select(aHash);
        this.fireContextChanged();
    }

    /**
     * The view's position callback and the field's handler both fire a context change, and binding
     * fires one at once, even with a null field.
     */
    public final void bindModel(AnnotateView view, @Nullable ObjectListField field) {
        view.setPosition((a, b, c) -> {
            this.fireContextChanged();
        });
        this.model = field;
        if (field != null) {
            field.setHandler((event) -> {
                this.fireContextChanged();
            });
        }

        this.fireContextChanged();
    }

    ObjectListField getModel() {
        return this.model;
    }
}
