/*
 * Refresh controller for an SWT control: a CardPanel switches between the control built by
 * ProgressWidget2 and another card. createControl must run before any refresh, because
 * startRefresh and stopRefresh use the shell it creates. stopRefresh runs on the SWT thread unless
 * the shell is disposed, cancels the delay timer and shows the card held in pendingControl.
 * pendingControl is guarded by this object's lock.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class ControlRefreshView extends AsyncRefreshController {
    private final ProgressWidget2 content;
    private CardPanel shell;
    private Control pendingControl;
    private Control control;

    public ControlRefreshView(@NotNull TaskContext context, boolean showClear, @NotNull BaseDialog dialog) {
        super(context, new ComponentShellTask(dialog));
        // The widget is both the RefreshableContext handed to the base class and the source of the
        // card shown during refresh.
        this.content = new ProgressWidget2(showClear, true);
    }

    @NotNull
    protected RefreshableContext createView() {
        return this.content;
    }

    protected final void startRefresh() {
        this.shell.showCard(this.control);
        this.content.runTask();
        synchronized(this) {
            this.pendingControl = null;
        }
    }

    protected final void stopRefresh() {
        final Control pending;
        synchronized(this) {
            pending = this.pendingControl;
        }
        UiThread.syncExecUnlessDisposed(() -> {
            this.cancelTimer();
            this.shell.showCard(pending);
        }, this.shell);
    }

    public boolean isDisposed() {
        // False before createControl, while shell is still null.
        return this.shell != null && this.shell.isDisposed();
    }

    /**
     * Builds the card panel and the widget's control inside it, and keeps that control as the card
     * startRefresh shows.
     */
    public final Control createControl(@NotNull Composite parent) {
        this.shell = new CardPanel(parent);
        this.shell.showCard((Control) null);
        this.control = this.content.buildControl(false, this.shell);
        return this.shell;
    }

    /**
     * Always uses the delayed path, so the refresh state appears only if the request is still
     * running when the timer fires.
     */
    public final void refresh(@NotNull UpdateRequest request) {
        this.refresh(request, false);
    }
}
