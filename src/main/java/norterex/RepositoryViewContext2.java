/*
 * Exposes parts of a RepositoryView through RepositoryContext2, reading the view's fields and
 * application on every call instead of caching them. Each getter except findReference throws
 * IllegalStateException when its value is null, so calling them before the view's fields are set
 * fails fast. findReference forwards to the view's output store and may return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryViewContext2 implements RepositoryContext2 {
    final RepositoryView view;

    RepositoryViewContext2(RepositoryView view) {
        this.view = view;
    }

    @Override
    @NotNull
    public TaskContext getTaskContext() {
        // Comes from the application, the same task context the view passes to its services.
        TaskContext taskEventSource = view.application.getTaskContext();
        if (taskEventSource == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return taskEventSource;
        }
    }

    @Override
    @NotNull
    public DialogParent getDialogParent() {
        // Same source as RepositoryView.getContext, the host's dialog parent.
        DialogParent dialogParent = RepositoryViewContext2.this.view.host.getRepository();
        if (dialogParent == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return dialogParent;
        }
    }

    @Override
    @NotNull
    public SvnCloneManager getSvnCloneManager() {
        // The view's clone manager, created in the view's constructor.
        SvnCloneManager fileCache = RepositoryViewContext2.this.view.pushController;
        if (fileCache == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return fileCache;
        }
    }

    @Override
    @NotNull
    public CommandContext2 getRepositoryCache() {
        // The view's ViewHostAccessor is handed out as the command context.
        ViewActionContext actionContext = RepositoryViewContext2.this.view.eventSink;
        if (actionContext == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return actionContext;
        }
    }

    @Override
    @Nullable
    public OutputSink findReference(OutputSource m) {
        // Delegates to the output store; the result may be null.
        return view.outputStore.execute(m);
    }

    @Override
    @NotNull
    public EnvironmentFactory getEnvironmentFactory() {
        // The environment factory the view built in its constructor.
        ClientEnvironmentFactory remoteContext = view.repository;
        if (remoteContext == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return remoteContext;
        }
    }

    @Override
    @NotNull
    public ClientConfig getClientConfig(boolean subscribe) {
        // Builds a new client config on each call with the host's dialog parent, passing the
        // subscribe flag through.
        ClientConfig context = RepositoryViewContext2.this.view.application.createGlobals(subscribe, RepositoryViewContext2.this.view.host.getRepository());
        if (context == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return context;
        }
    }

    @Override
    @NotNull
    public FileHandler2 getRepositoryConfig() {
        // The view itself serves as the file handler.
        RepositoryView repositoryView = RepositoryViewContext2.this.view;
        if (repositoryView == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return repositoryView;
        }
    }

    @Override
    @NotNull
    public TaskQueue getRemoteSet() {
        // The view's ViewFactory3 navigator is what callers receive as the task queue.
        TaskQueue navigator1 = view.navigator;
        if (navigator1 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return navigator1;
        }
    }
}
