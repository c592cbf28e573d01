/*
 * Keeps a registry of shells used as dialog parents and finds the shell a new dialog should attach
 * to. forShell registers a shell once and returns a ShellParent, and the shared dispose listener
 * drops the entry again. The RootParent asks findActiveShell for the first application-modal leaf
 * shell on the display. Change listeners are copied under the lock and notified outside it, and
 * hasActiveShell mirrors the task-bar callback set up in the constructor.
 */
package norterex;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogStack {
    /**
     * Maps each shell to its ShellParent. forShell allows at most one entry per shell, and the
     * entry is removed when the shell is disposed.
     */
    private final Map dialogsByShell = new HashMap();
    private final List changeListeners = new LinkedList();
    private final DialogParent rootParent = new RootParent(this, null);
    /**
     * Shared by every registered shell, it removes the disposed shell's entry so the map no longer
     * holds it.
     */
    private final Listener disposeListener = (event) -> {
        Shell shell = Assertions.checkNotNull((Shell)event.widget);
        dialogsByShell.remove(shell);
    };
    /**
     * Written only by the callback registered in the constructor. It is true when that callback
     * last received a non-null current value, and isActive reads it.
     */
    private boolean hasActiveShell;

    /**
     * Gives focus to the parent's shell. A parent whose getShell returns null is ignored.
     */
    public static void activate(@NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Shell shell = parent.getShell();
            if (shell != null) {
                shell.setActive();
            }

        }
    }

    public DialogStack() {
        UiThread.scheduleTaskBar((previous, current) -> {
            this.hasActiveShell = current != null;
        });
    }

    public DialogParent getRootParent() {
        return this.rootParent;
    }

    public synchronized void addListener(@NotNull DialogStackListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Adding the same listener twice fails this check, and removeListener likewise asserts
            // that the listener was present.
            Assertions.check(!this.changeListeners.contains(listener));
            this.changeListeners.add(listener);
        }
    }

    public synchronized void removeListener(@NotNull DialogStackListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Assertions.check(this.changeListeners.remove(listener));
        }
    }

    public synchronized DialogParent forShell(@NotNull Shell shell) {
        if (shell == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // A shell may be registered only once. A second call for the same shell fails this
            // check until disposal removes the entry.
            Assertions.check(!this.dialogsByShell.containsKey(shell));
            shell.addListener(SWT.Dispose, this.disposeListener);
            ShellParent parent = new ShellParent(this, shell);
            this.dialogsByShell.put(shell, parent);
            return parent;
        }
    }

    public void fireChanged() {
        DialogStackListener[] listeners;
        synchronized(this) {
            if (this.changeListeners.isEmpty()) {
                return;
            }

            // The snapshot is taken under the lock, so listeners run unlocked and can add or
            // remove listeners without changing this round of notifications.
            listeners = (DialogStackListener[])this.changeListeners.toArray(new DialogStackListener[this.changeListeners.size()]);
        }

        DialogStackListener[] snapshot = listeners;

        for(int i = 0; i < snapshot.length; ++i) {
            DialogStackListener listener = snapshot[i];
            listener.onChanged();
        }

    }

    public boolean isActive() {
        UiThread.checkSwtThread();
        return this.hasActiveShell;
    }

    @Nullable
    final Shell findActiveShell() {
        return this.findShell(null);
    }

    @Nullable
    private Shell findShell(@Nullable Shell shell) {
        // Depth-first search that starts from the current display's shells when shell is null, or
        // else from the shell's children. For example, with display shells A and B, where A's only
        // child C is application-modal and has no children, the result is C. If nothing qualifies,
        // the result is null.
        Shell[] shells = shell != null ? shell.getShells() : Display.getCurrent().getShells();
        if (shells.length == 0) {
            // a leaf shell only counts if it is application-modal
            if (shell != null && (shell.getStyle() & 65536) != 0) {
                return shell;
            } else {
                return null;
            }
        } else {
            for (Shell child : shells) {
                // Disposed or disposing children are skipped, together with their whole subtree.
                if (!child.isDisposed() && !BaseDialog.isDisposing(child)) {
                    Shell found = this.findShell(child);
                    if (found != null) {
                        return found;
                    }
                }
            }

            return null;
        }
    }

    @Nullable
    private Shell findChildShell(@NotNull Shell shell) {
        if (shell == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (shell.isDisposed()) {
            return null;
        } else {
            // Follows only the first non-disposing modal child and recurses to its deepest modal
            // descendant. For example, shell S with modal child D, which has modal child E, gives
            // E. With no modal child the result is null.
            for (Shell child : shell.getShells()) {
                Assertions.check(!child.isDisposed());
                // only modal child shells are followed
                if (!BaseDialog.isDisposing(child) && (child.getStyle() & 98304) != 0) {
                    Shell nested = this.findChildShell(child);
                    return nested != null ? nested : child;
                }
            }

            return null;
        }
    }

    /**
     * Static bridge that lets ShellParent reach the private findChildShell.
     */
    static Shell access$100(DialogStack stack, Shell shell) {
        return stack.findChildShell(shell);
    }
}
