/*
 * Hosting cache that loads pull requests for the repository shown in the current graph log. When
 * told which repository identities changed, it pairs each configured HostingProvider with each
 * changed identity that provider supports. It then runs a loader built by that provider for the
 * current repository. The PrRequestSource overrides cast to HostingProvider and delegate to typed
 * overloads. Loading is allowed unless loading the graph model throws NorteRexException, and
 * updateAvailability clears caches and reloads that model.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestRefresher extends AbstractHostingCache implements ChangeListener8 {
    /**
     * Read as a list of HostingProvider in onChanged, and also handed to the superclass.
     */
    private final List entries;
    private final ServiceContext serviceContext;
    private final GraphModel repoSource;
    private final PrioritizedEnvironmentFactory environments;
    private final DialogParent dialogParent;

    public PullRequestRefresher(@NotNull List entries, @NotNull ServiceContext serviceContext, @NotNull RefTree refTree, GraphModel repoSource, PrioritizedEnvironmentFactory environments, boolean autoRefresh, DialogParent dialogParent) {
        super(entries, serviceContext, refTree, autoRefresh);
        if (entries == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (serviceContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (refTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.entries = entries;
        this.serviceContext = serviceContext;
        this.repoSource = repoSource;
        this.environments = environments;
        this.dialogParent = dialogParent;
    }

    @Override
    public void onChanged(@Nullable Set changedRepos) {
        // Without a current log there is no repository to load for, so the notification is
        // ignored.
        GraphLogModel log = this.repoSource.getCurrent();
        if (log == null) {
            return;
        }
        GitRepoSnapshot repo = log.getCurrent().getRepository();
        // Provider by identity: a provider that supports three changed identities gets three
        // separate loaders, each built with a singleton set.
        for (HostingProvider provider : (List<HostingProvider>) entries) {
            for (RepositoryIdentity r : (Set<RepositoryIdentity>) changedRepos) {
                if (!provider.supportsRepository(r)) continue;
                PullRequestCallback loader = this.createLoader(repo, false, Collections.singleton(r), provider, this.serviceContext);
                // A provider may decline by returning null, in which case nothing runs for that
                // pair.
                if (loader == null) continue;
                this.runLoader(repo, loader);
            }
        }
    }

    @Nullable
    protected PullRequestCallback createLoader(@NotNull GitRepoSnapshot repo, boolean reload, @Nullable Set repos, @NotNull HostingProvider provider, @NotNull ServiceContext serviceContext) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (provider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (serviceContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        // Passes along this refresher, the prioritized environments and the dialog parent. Unlike
        // PrCommentsManager, a null result is returned as is.
        return provider.createLoader(repo, reload, repos, this.environments, this, serviceContext, this.dialogParent);
    }

    protected void loadForProvider(@NotNull GitRepoSnapshot repo, @NotNull HostingProvider provider) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (provider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // The provider keeps its model (onRepositoryEvent would drop it, and the log would have to
        // be built again for a new one): the loader asked for next reads the pull requests into
        // it, as Review > Sync does, so the selected row stays selected.
    }

    @Override
    @Nullable
    protected GitRepoSnapshot currentRepository() {
        GraphLogModel log = this.repoSource.getCurrent();
        // Same lookup as onChanged, so both see the repository of the log that is current at call
        // time.
        return log != null ? log.getCurrent().getRepository() : null;
    }

    protected boolean isProviderUsable(HostingProvider provider) {
        // A provider counts as usable exactly when it reports more pages.
        return provider.hasMorePages();
    }

    @Override
    protected boolean isLoadingAllowed() {
        // Cancellation still allows loading; only a NorteRexException blocks it, after queuing an
        // error dialog.
        try {
            // Loads synchronously, with ProgressMonitor.NO_OP and CancelToken.NEVER.
            this.repoSource.load(ProgressMonitor.NO_OP, CancelToken.NEVER);
            return true;
        } catch (CancelledException e) {
            return true;
        } catch (NorteRexException e) {
            // showErrorLater defers the dialog, so false is returned without waiting for the user.
            ErrorDialogs.showErrorLater(e, false, this.dialogParent);
            return false;
        }
    }

    /**
     * Clears only the inherited caches and reloads the graph model; no listener is notified
     * directly here.
     */
    public void updateAvailability() {
        this.clearCaches();
        this.repoSource.reload();
    }

    @Override
    protected void loadForProvider(@NotNull GitRepoSnapshot repo, @NotNull PrRequestSource requestSource) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (requestSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        // A source that is not a HostingProvider fails this cast with ClassCastException.
        this.loadForProvider(repo, (HostingProvider)requestSource);
    }

    @Override
    @Nullable
    protected PullRequestCallback createLoader(@NotNull GitRepoSnapshot repo, boolean reload, @Nullable Set repos, @NotNull PrRequestSource requestSource, @NotNull ServiceContext serviceContext) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (requestSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        }
        if (serviceContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        }
        // Same cast rule as loadForProvider; the typed overload may return null.
        return this.createLoader(repo, reload, repos, (HostingProvider)requestSource, serviceContext);
    }

    @Override
    protected boolean isProviderUsable(PrRequestSource requestSource) {
        // Delegates to the typed overload, so usability means the provider has more pages.
        return this.isProviderUsable((HostingProvider)requestSource);
    }
}
