/*
 * Adapts a RepositoryServices instance to the log view's factory and context interfaces, so
 * callers reach repository state through one object. Every per-root lookup calls
 * services.getRootConfig and picks one section of the returned config. The other getters read
 * shared objects from the services or from its repository context. The facade owns only its log
 * cache and keeps the session factory and settings listener it was given. Renderers and working
 * sets it creates are built new on each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryFacade implements ToggleFactory, NodeResolver, PushViewFactory, BranchSelectorFactory, LogContext {

    /**
     * Created by the constructor rather than injected, so each facade has a log cache of its own,
     * which getLogCache hands out.
     */
    private final LogCacheHolder store;
    /**
     * Session factory supplied by the caller. getSessionFactory returns it, and createRenderer
     * passes it to every BranchTreeModel it builds.
     */
    private final PrioritizedSessionFactory listener;
    private final RepositoryServices services;
    /**
     * Returned as is by getSettings, with no null check.
     */
    private final FileModelListener options;

    /**
     * Rejects a null argument with IllegalArgumentException whose message carries its index (0 to
     * 2, in parameter order), before any field is assigned.
     */
    public RepositoryFacade(@NotNull PrioritizedSessionFactory listener, @NotNull RepositoryServices services, @NotNull FileModelListener options) {
        if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (services == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.store = new LogCacheHolder();
        this.listener = listener;
        this.services = services;
        this.options = options;
    }

    @Override
    @NotNull
    public DateFormatSource getDateFormatSource() {
        // Delegates to RepositoryServices, which returns the DateFormatSource injected into its
        // own constructor.
        DateFormatSource dateFormatSource = this.services.getDateFormatSource();
        if (dateFormatSource == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return dateFormatSource;
    }

    @Override
    @NotNull
    public SessionFactory getSessionFactory() {
        // Exposes the injected PrioritizedSessionFactory under the narrower SessionFactory type.
        PrioritizedSessionFactory object = this.listener;
        if (object == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return object;
    }

    @Override
    @NotNull
    public LogCacheHolder getLogCache() {
        LogCacheHolder object = this.store;
        if (object == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return object;
    }

    @Override
    @NotNull
    public TaskContext getTaskContext() {
        // The task context comes from the services' session holder, so every facade built over the
        // same services reads it from the same place.
        TaskContext command = this.services.getTaskContext();
        if (command == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return command;
    }

    @Override
    @NotNull
    public ItemSource getRepository(@NotNull RepositoryRoot clientContext) {
        if (clientContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        ItemSource itemSource = this.services.getRootConfig(clientContext).getLog();
        if (itemSource == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return itemSource;
    }

    @Override
    @NotNull
    public LogRootSettings getRevision(RepositoryRoot clientContext) {
        LogRootSettings settings = this.services.getRootConfig(clientContext).getRootSettings();
        if (settings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return settings;
    }

    @Override
    @NotNull
    public RemotePushView createPushView(@Nullable RepositoryRoot clientContext) {
        PullSettings pullSettings = this.services.getRootConfig(clientContext).getPull();
        if (pullSettings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return pullSettings;
    }

    @Override
    @NotNull
    public BranchSelector createBranchSelector(@Nullable RepositoryRoot clientContext) {
        PushSettings pushSettings = this.services.getRootConfig(clientContext).getPush();
        if (pushSettings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return pushSettings;
    }

    @Override
    @NotNull
    public RevisionSource resolve(@NotNull RepositoryRoot clientContext) {
        if (clientContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        LogSettings settings = this.services.getRootConfig(clientContext).getMerge();
        if (settings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return settings;
    }

    @Override
    @NotNull
    public OnOffState createToggle(@Nullable RepositoryRoot clientContext) {
        OnOffState onOffState = this.services.getRootConfig(clientContext).getCommit();
        if (onOffState == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return onOffState;
    }

    @Override
    @NotNull
    public ChangeStatus2 getChangeStatus() {
        // Walks from the repository context to its inner context and then to the change status.
        // getRepositoryRoot follows the same path.
        ChangeStatus2 changeStatus = this.services.getRepositoryContext().getContext().getChangeStatus();
        if (changeStatus == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return changeStatus;
    }

    @Override
    @NotNull
    public RangeLookup getStatus() {
        // Reads the repository tree's status source through
        // RepositoryServices.getRepositoryStatus.
        RangeLookup task = this.services.getRepositoryStatus();
        if (task == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return task;
    }

    @Override
    @NotNull
    public BranchTreeModel createRenderer(@NotNull EdtHolder progressTracker) {
        if (progressTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        BranchTreeModel branchTreeModel = new BranchTreeModel(this.listener, this.services.getDateFormatSource(), this.services.getTaskContext(), progressTracker, this.services.getRepositoryContext().getRepositoryTree().getStore(), this.services.getEventBus());
        if (branchTreeModel == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return branchTreeModel;
    }

    @Override
    public FileModelListener getSettings() {
        return this.options;
    }

    @Override
    @NotNull
    public EventBus getEventBus() {
        EventBus eventBus = this.services.getEventBus();
        if (eventBus == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return eventBus;
    }

    @Override
    @NotNull
    public Settings getTreeModel() {
        Settings task = this.services.getSettings();
        if (task == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return task;
    }

    @NotNull
    public ChangeStatus2 getRepositoryRoot() {
        ChangeStatus2 changeStatus = this.services.getRepositoryContext().getContext().getChangeStatus();
        if (changeStatus == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return changeStatus;
    }

    @NotNull
    public Settings getTaskQueue() {
        // Reads the store of the repository tree, the same path createRenderer uses for its model.
        Settings settings = this.services.getRepositoryContext().getRepositoryTree().getStore();
        if (settings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return settings;
    }

    @NotNull
    public RemoteCatalog getWorkingSet() {
        WorkingSet workingSet = this.createWorkingSet();
        if (workingSet == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return workingSet;
    }

    @NotNull
    public WorkingSet createWorkingSet() {
        AppServices appServices = this.services.getRepositoryContext();
        WorkingSet workingSet = new WorkingSet(appServices.getContext(), this.services.getRepositoryHandle(), appServices.getProject(), this.services.getEventBus(), this.services.getFrameContext().getFrameManager(), this.services, this.services.getFileTracker(), this.services.getStatusProvider(), appServices.getRepositoryTree(), appServices.getToolRegistry(), appServices.getSuppressionStore());
        if (workingSet == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return workingSet;
    }

    public ContentProvider getContentProvider() {
        // Reads the refreshable of the repository context's inner context without a null check.
        // RepositoryServices.getContentProvider reaches it by the same path but throws
        // IllegalStateException on null.
        return this.services.getRepositoryContext().getContext().getRefreshable();
    }
}
