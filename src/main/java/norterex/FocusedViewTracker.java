package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Tracks which of a set of views has most recently gotten the focus.
 */
public abstract class FocusedViewTracker {
    private TextView view;

    /**
     * @param views views to manage; not <code>null</code>; not empty.
     */
    protected FocusedViewTracker(@NotNull TextView... views) {
        // The first view is the initial one; an empty array throws ArrayIndexOutOfBoundsException.
        this.view = Checks.checkNotNull(views[0]);

        for (TextView view : views) {
            // Listens to FocusIn on each view's StyledText, which is the widget that actually
            // receives focus.
            view.getStyledText().addListener(SWT.FocusIn, new FocusedViewListener(this, view));
        }
    }

    /**
     * @return the view that is currently focused, or was most recently focused; not <code>null</code>.
     */
    @NotNull
    public TextView getView() {
        return this.view;
    }

    /**
     * Sets the current view and calls {@link #onViewChanged()} if it differs from the previous one.
     *
     * @param view new view to use; not <code>null</code>.
     */
    public void setView(@NotNull TextView view) {
        // Repeated focus on the same view does not call onViewChanged.
        if (view == this.view) return;

        this.view = view;
        this.onViewChanged();
    }

    protected abstract void onViewChanged();
}
