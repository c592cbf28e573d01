/*
 * Base for a named option with a mutable label and a checked flag, whose subclasses build its SWT
 * control. A single ChangeListener hears label changes through onChanged and checked changes
 * through onVisibilityChanged. isSet, isUnset and activate forward the name to a DockManager
 * attached once by setState.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OptionItem {
    private final String name;
    private boolean checked;
    private String label;
    private DockManager state;
    private ChangeListener listener;

    protected abstract @NotNull Control createControl(@NotNull Composite parent);

    protected OptionItem(@NotNull String name, @NotNull String label) {
        this.name = name;
        this.label = label;
    }

    public final @NotNull String getName() {
        String name = this.name;
        return name;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(@NotNull String label) {
        // An equal label returns early, so the listener is not notified.
        if (Objects.equals(this.label, label)) {
            return;
        }
        this.label = label;
        if (listener != null) {
            listener.onChanged();
        }
    }

    public final boolean isChecked() {
        return checked;
    }

    protected final void setChecked(boolean checked) {
        // Unchanged values return early; this is the only caller of onVisibilityChanged in this
        // class.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (listener != null) {
            listener.onVisibilityChanged();
        }
    }

    protected @Nullable Control createExtraControl(@NotNull Composite parent) {
        return null;
    }

    final void setState(@NotNull DockManager state) {
        // State may be attached only once; a second call fails the check.
        Assertions.check(this.state == null);
        this.state = state;
    }

    final void setListener(@NotNull ChangeListener listener) {
        // Only one listener at a time; clear it before attaching another.
        Assertions.check(this.listener == null);
        this.listener = listener;
    }

    final void clearListener(@NotNull ChangeListener listener) {
        // Only the listener currently attached may be removed.
        Assertions.check(this.listener == listener);
        this.listener = null;
    }

    public boolean isAvailable() {
        return true;
    }

    protected void onInit() {
    }

    public boolean isSet() {
        // Requires setState first; until then state is null.
        return state.isVisible(name);
    }

    public boolean isUnset() {
        return state.activate(name);
    }

    public void activate() {
        state.selectKey(name);
    }

    protected void disposeControl(Control control) {
        DpiUtil.focusControl(control);
    }

    public boolean isExpandable() {
        return false;
    }
}
