/*
 * Gives view actions access to parts of the owning repository view. It reads the task queue,
 * repository provider and application settings from the view's fields, and the suppression store,
 * dialog parent and display through its getters. Each getter reads the value at call time and
 * throws IllegalStateException when it is null. The task queue and the command host are the same
 * ViewFactory3 object.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class ViewHostAccessor implements ViewActionContext {
    final RepositoryView owner;

    public ViewHostAccessor(RepositoryView owner) {
        this.owner = owner;
    }

    @Override
    @NotNull
    public TaskQueue getTaskQueue() {
        // The navigator field must already be set when an action asks for the queue.
        ViewFactory3 viewFactory = this.owner.navigator;
        if (viewFactory == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return viewFactory;
        }
    }

    @Override
    @NotNull
    public SuppressionStore getSuppressionStore() {
        // Taken from the repository the view currently has, so it follows any repository change.
        SuppressionStore store = this.owner.getRepository().getSuppressionStore();
        if (store == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return store;
        }
    }

    @Override
    @NotNull
    public Settings getSettings() {
        Settings settings = this.owner.application.getSettings();
        if (settings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return settings;
        }
    }

    @Override
    @NotNull
    public DialogParent getDialogParent() {
        DialogParent context = this.owner.getContext();
        if (context == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return context;
        }
    }

    @Override
    @NotNull
    public Display getDisplay() {
        Display display = this.owner.getFrameManager().getDisplay();
        if (display == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return display;
        }
    }

    @Override
    @NotNull
    public EdtHolder getEdtHolder() {
        // The repository provider field doubles as the EDT holder.
        EdtHolder edtHolder = this.owner.repositoryProvider;
        if (edtHolder == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return edtHolder;
        }
    }

    @Override
    @NotNull
    public CommandHost getCommandHost() {
        // The command host is the task queue itself, typed as CommandHost.
        TaskQueue queue = this.getTaskQueue();
        if (queue == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return queue;
        }
    }
}
