package norterex;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of abstract hosting caches; extended by PrCommentsManager and PullRequestRefresher.
 * <p>
 * Loads what a hosting provider knows about the repository shown in a window: the first provider
 * among the entries that supports the repository's remotes and is available picks the loader,
 * which runs in the background. Which repositories were loaded is remembered until the caches
 * are cleared. Listeners registered with {@link #process} are told, with this cache, whenever
 * loading starts or ends or the error message changes.
 */
public abstract class AbstractHostingCache implements ChangeListener7, Disposable {

    private final List entries;
    private final ServiceContext serviceContext;
    private final RefTree refTree;
    private final List<DateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<File> loadedDirectories = ConcurrentHashMap.newKeySet();
    private final AtomicInteger runningLoads = new AtomicInteger();
    /**
     * Raised by clearCaches, so loaders started before see that their result is no longer wanted.
     */
    private final AtomicInteger generation = new AtomicInteger();
    @Nullable
    private volatile String errorMessage;

    /**
     * @param entries        the hosting providers ({@link PrRequestSource}s) to ask, in order
     * @param serviceContext passed to the providers and their loaders
     * @param refTree        the branches of the window; the cache lives as long as they do
     * @param autoRefresh    not read: a change loads what is not cached (PrCommentsRefreshListener),
     *                       the user's Sync loads again ({@link #apply})
     */
    protected AbstractHostingCache(@NotNull List entries, @NotNull ServiceContext serviceContext, @NotNull RefTree refTree, boolean autoRefresh) {
        this.entries = entries;
        this.serviceContext = serviceContext;
        this.refTree = refTree;
    }

    /**
     * The repository the window shows, or null while there is none.
     */
    @Nullable
    protected abstract GitRepoSnapshot currentRepository();

    /**
     * Checked before every reload; false skips it.
     */
    protected abstract boolean isLoadingAllowed();

    /**
     * Prepares a reload the user asked for, e.g. by dropping what was loaded before.
     */
    protected abstract void loadForProvider(@NotNull GitRepoSnapshot repo, @NotNull PrRequestSource requestSource);

    /**
     * The job that loads the repository's data from the provider, or null if there is nothing to
     * load. The flag asks for a reload of data loaded before.
     */
    @Nullable
    protected abstract PullRequestCallback createLoader(@NotNull GitRepoSnapshot repo, boolean reload, @Nullable Set repos, @NotNull PrRequestSource requestSource, @NotNull ServiceContext serviceContext);

    /**
     * Whether the cache can use the provider at all.
     */
    protected abstract boolean isProviderUsable(PrRequestSource requestSource);

    @Override
    public boolean isDisposed() {
        return refTree.isDisposed();
    }

    /**
     * True while a provider can serve the current repository.
     */
    @Override
    public final boolean isApplicable() {
        return getCurrentProvider() != null;
    }

    @Override
    public final void process(@NotNull DateChangeListener change) {
        listeners.add(change);
    }

    /**
     * The user's Sync (Review > Sync) of the repository: loads it again when it is the current one,
     * asking for a locked password store's master password. What was loaded stays until the new
     * data replaces it, so the selected rows stay selected.
     */
    @Override
    public final void apply(@NotNull RepositoryRoot model) {
        final GitRepoSnapshot repo = currentRepository();
        if (repo != null && repo.getDirectory().equals(model.getDirectory())) {
            reload(true, false);
        }
    }

    /**
     * Loads the current repository from its provider in the background.
     *
     * @param reload     load again what was loaded before
     * @param userAction the user asked for it, so loadForProvider runs first (the comments manager
     *                   drops its comments there; the pull request cache keeps its model)
     */
    public final void reload(boolean reload, boolean userAction) {
        final GitRepoSnapshot repo = currentRepository();
        if (repo == null || !isLoadingAllowed()) {
            return;
        }
        final PrRequestSource provider = getCurrentProvider();
        if (provider == null) {
            return;
        }
        if (userAction) {
            loadForProvider(repo, provider);
        }
        final PullRequestCallback loader = createLoader(repo, reload, null, provider, serviceContext);
        if (loader != null) {
            runLoader(repo, loader);
        }
    }

    /**
     * Whether the repository was loaded since the caches were last cleared.
     */
    public final boolean isCached(@NotNull GitRepoSnapshot repo) {
        return loadedDirectories.contains(repo.getDirectory());
    }

    public final boolean isRefreshPending() {
        return runningLoads.get() > 0;
    }

    /**
     * The first provider that supports the current repository's remotes, is available for it and
     * can be used by this cache; null without a current repository or such a provider.
     */
    @Nullable
    public final PrRequestSource getCurrentProvider() {
        final GitRepoSnapshot repo = currentRepository();
        if (repo == null) {
            return null;
        }
        final RemoteInfo remoteInfo = repo.getState();
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            final PrRequestSource source = (PrRequestSource) it.next();
            if (source.supportsRemote(remoteInfo) && source.isAvailable(repo, serviceContext) && isProviderUsable(source)) {
                return source;
            }
        }
        return null;
    }

    /**
     * The provider's icon, or its disabled icon after a failed load; null without a provider.
     */
    @Nullable
    public final Image getStatusImage() {
        final PrRequestSource provider = getCurrentProvider();
        if (provider == null) {
            return null;
        }
        final IconSet icons = provider.getIcons();
        return errorMessage != null ? icons.getDisabledIcon() : icons.getIcon();
    }

    /**
     * The error of the last load, else what a click on the sync item does.
     */
    @Nullable
    public final String getStatusMessage() {
        final String error = errorMessage;
        if (error != null) {
            return error;
        }
        final PrRequestSource provider = getCurrentProvider();
        if (provider == null) {
            return null;
        }
        final LabelSet labels = provider.getLabels();
        if (isRefreshPending()) {
            return "Refreshing " + labels.getFirst() + " " + labels.getFifth() + " ...";
        }
        return "Refresh " + labels.getFirst() + " " + labels.getFifth();
    }

    /**
     * Sets or, with null, clears the error message. Unless the flag says to keep the current one,
     * a null message does not clear an error set by an earlier load.
     *
     * @param message the error of the load, or null
     * @param notify  tell the listeners even if the message did not change
     * @param keepOld keep the current message when no new one is given
     */
    protected final void setErrorMessage(@Nullable String message, boolean notify, boolean keepOld) {
        final String old = errorMessage;
        if (message == null && keepOld) {
            return;
        }
        errorMessage = message;
        if (notify || !Objects.equals(old, message)) {
            notifyListeners();
        }
    }

    /**
     * Forgets which repositories were loaded and the last error; loads still running are dropped
     * when they finish.
     */
    protected final void clearCaches() {
        generation.incrementAndGet();
        loadedDirectories.clear();
        errorMessage = null;
        notifyListeners();
    }

    /**
     * Called when the window closes: no listener is told about later changes, and loads still
     * running are dropped when they finish.
     */
    public final void dispose() {
        listeners.clear();
        generation.incrementAndGet();
    }

    /**
     * Runs the loader in the background. Its progress text is ignored; the loader reports its
     * result to the subclass.
     */
    protected final void runLoader(@NotNull GitRepoSnapshot repo, @NotNull PullRequestCallback loader) {
        final int started = generation.get();
        final CancelToken token = new CancelToken() {
            @Override
            public boolean isCancelled() {
                return isDisposed() || generation.get() != started;
            }

            /**
             * Ignored; a load is cancelled only by disposing the cache or clearing its caches.
             */
            @Override
            public void setCancellable(boolean cancelled) {
            }
        };
        loadedDirectories.add(repo.getDirectory());
        runningLoads.incrementAndGet();
        notifyListeners();
        serviceContext.getTaskContext().execute(() -> {
            try {
                loader.onCallback(TextSink.DUMMY, token);
            }
            finally {
                runningLoads.decrementAndGet();
                notifyListeners();
            }
        });
    }

    private void notifyListeners() {
        for (DateChangeListener listener : listeners) {
            listener.notifyChanged(this);
        }
    }
}
