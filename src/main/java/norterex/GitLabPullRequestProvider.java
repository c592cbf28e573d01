package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull-request provider for GitLab. It builds GitLab comment loaders, tags commits that carry
 * merge requests, and recognises GitLab repositories by remote URL or repository id type.
 */
public class GitLabPullRequestProvider extends AbstractDispatchHandler {
    /**
     * One icon set shared by all instances and returned unchanged by getSettingsSpec.
     */
    public static final IconSet DEFAULT_SETTINGS = new IconSet(Icons.gitLab(), Icons.gitLabSmall(), Icons.gitLabLarge());

    private final ServiceContext context;

    /**
     * Builds the GitLab loader for one repository. Every argument must be non-null, otherwise an
     * IllegalArgumentException names its position ("0" to "2").
     */
    protected GitLabCommentLoader createFetcher(@NotNull GitLabConfiguration configuration, @NotNull GitRepoSnapshot repository, @NotNull LinkResolver linkResolver) {
        if (configuration == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            return new GitLabCommentLoader(configuration, repository, linkResolver);
        }
    }

    @Override
    public LabelSet getLabels() {
        return MergeRequestTerms.GITLAB;
    }

    @Override
    public IconSet getIcons() {
        return DEFAULT_SETTINGS;
    }

    /**
     * Reads the GitLab configuration for the repository through the service context given at
     * construction.
     */
    protected GitLabConfiguration createAccount(@NotNull GitRepoSnapshot repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return AbstractGitLabCommand.getConfiguration(repository, this.context);
        }
    }

    /**
     * Returns the loaded entry whose merge request number equals branchName. It returns null when
     * no loader exists yet, when the loader has no entries, or when nothing matches. When several
     * entries match, the first one in the set's iteration order wins.
     */
    @Nullable
    public static MergeRequestEntry findEntry(@NotNull RepositoryRoot repository, @NotNull GitLabPullRequestProvider provider, @NotNull BranchName branchName) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (provider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (branchName == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            // The cast assumes this provider only ever hands out GitLabCommentLoader instances.
            // Another loader type would throw ClassCastException here.
            GitLabCommentLoader loader = (GitLabCommentLoader) provider.getEntry(repository);
            if (loader == null) {
                return null;
            } else {
                Set entries = loader.getSelectedItems();
                if (entries == null) {
                    return null;
                } else {
                    Iterator entryIterator = entries.iterator();

                    MergeRequestEntry entry;
                    // Linear scan that stops at the first match. Running out of entries ends the
                    // method with null rather than an exception.
                    do {
                        if (!entryIterator.hasNext()) {
                            return null;
                        }

                        entry = (MergeRequestEntry) entryIterator.next();
                    } while (!PullRequestRef.buildKey(entry.getAnchor().getAnchorTarget()).equals(PullRequestRef.extractNumber(branchName)));

                    return entry;
                }
            }
        }
    }

    /**
     * Registers a ProviderHolder for each pull ref passed by the branch node's ref filter, keyed
     * by the commit it points to. An empty ref list registers nothing.
     */
    protected void registerPlugins(@NotNull GitLabCommentLoader loader, @NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment) {
        if (loader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (branchNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (registrar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (environment == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            List pulls = MergeRequestEntry.loadPulls(branchNode.getRefFilter());
            Iterator pullIterator = pulls.iterator();

            while (pullIterator.hasNext()) {
                CommitRefProvider ref = (CommitRefProvider) pullIterator.next();
                // The info holds this provider, which lets onRewritten later pick out only the
                // infos this provider created.
                registrar.registerPluginInfo(ref.getCommitId(), new ProviderHolder(ref.getRef(), ref.getCommitId(), this), true);
            }

        }
    }

    /**
     * Rebuilds this provider's entries in the ref index from the branch node's plugin infos. The
     * old subtree is removed first, so no stale refs survive and nothing is added twice.
     */
    @Override
    public void onRewritten(@NotNull BranchNode branchNode, @NotNull RefIndex refIndex) {
        if (branchNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (refIndex == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            refIndex.remove(this.getHostingUri());
            Iterator infoIterator = branchNode.getEntryMap().values().iterator();

            while (infoIterator.hasNext()) {
                Object info = infoIterator.next();
                // The identity check (==) skips ProviderHolder objects registered by other
                // provider instances, so one provider never republishes another's refs.
                if (info instanceof ProviderHolder && ((ProviderHolder) info).getProvider() == this) {
                    ProviderHolder pullRequestInfo = (ProviderHolder) info;
                    BranchName name = pullRequestInfo.getRepository();
                    TextSource2 settings = pullRequestInfo.getSettings();
                    refIndex.putWithParent(RefNodeKey.fromRefName(name), settings, this.getHostingUri(), true, name);
                }
            }

        }
    }

    /**
     * Builds comment nodes for the pull-request refs and removes refs/pulls/ refs from refs. A
     * repository where this provider is disabled gets an empty list, and refs is left untouched in
     * that case.
     */
    @Override
    protected List buildEntries(@NotNull List refs, @NotNull Map existingNodes, @NotNull RefSource refFilter, @NotNull ClientEnvironment environment) {
        if (refs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (existingNodes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (refFilter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (environment == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            if (!this.hasEntry(environment.getRepository())) {
                return Collections.emptyList();
            } else {
                GitRepositoryHandle gitRepo = environment.getGitRepo();
                ArrayList result = new ArrayList();
                Set reused = new HashSet();
                // The order of the results follows the iteration order of the map returned by
                // buildRefMap.
                Iterator refIterator = buildPullRequestMap(refFilter, environment).values().iterator();

                while (refIterator.hasNext()) {
                    PullRequestRef pullRequestRef = (PullRequestRef) refIterator.next();
                    TextSource2 source = pullRequestRef.getCommit();
                    GitCommitInfo text = gitRepo.getCommitInfo(source);
                    ProviderPrCommentNode node = new ProviderPrCommentNode(pullRequestRef, text, MergeRequestTerms.GITLAB);
                    // an already existing node for the same key is reused once
                    MarkedItem existing = (MarkedItem) existingNodes.get(node.name());
                    // Set.add returns false for an existing node that was already taken. A second
                    // ref with the same key therefore gets a fresh node, which keeps the same node
                    // object from appearing twice in result.
                    if (existing != null && reused.add(existing)) {
                        result.add(existing);
                    } else {
                        if (existing != null) {
                            LOG.warn("Duplicate entry: " + node + "; " + existing);
                        }

                        result.add(node);
                    }
                }

                // Mutates the caller's list. Pull refs are shown through the nodes above, so they
                // are dropped here to avoid listing them again as plain refs. Runs only after the
                // loop, so the loop never depends on refs.
                refs.removeIf((Predicate<CommitRefProvider>) ref -> ref.getRef().refName().startsWith("refs/pulls/"));
                return result;
            }
        }
    }

    /**
     * Supported only when a GitLab configuration exists for the repository in the given service
     * context.
     */
    @Override
    public boolean isAvailable(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext serviceContext) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (serviceContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return AbstractGitLabCommand.isConfigured(repository, serviceContext);
        }
    }

    /**
     * Matches by identity type alone: only GitLabRepositoryId is accepted.
     */
    @Override
    public boolean supportsRepository(@NotNull RepositoryIdentity repositoryId) {
        if (repositoryId == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return repositoryId instanceof GitLabRepositoryId;
        }
    }

    /**
     * Supported when one of the remotes is on gitlab.com, see {@link #hasGitLabUrl}.
     */
    @Override
    public boolean supportsRemote(@NotNull RemoteInfo remoteInfo) {
        return hasGitLabUrl(remoteInfo);
    }

    /**
     * True as soon as any remote URL contains "gitlab.com", ignoring case. Self-hosted servers on
     * other host names do not match. A URL that renders as null is skipped, and a repository with
     * no remotes yields false.
     */
    public static boolean hasGitLabUrl(@NotNull RemoteInfo remoteInfo) {
        if (remoteInfo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Iterator remoteIterator = remoteInfo.getRemotes().iterator();

            while (remoteIterator.hasNext()) {
                RemoteRef remote = (RemoteRef) remoteIterator.next();
                // Plain substring test. A URL whose path merely contains "gitlab.com" also
                // matches.
                String url = remote.getUrl().toUriString(false);
                if (url != null && url.toLowerCase().contains("gitlab.com")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Parameters are checked in order. items is nullable and is not checked, so the error messages
     * skip position "2".
     */
    protected PullRequestCallback createFetchTask(@NotNull GitLabCommentLoader loader, boolean force, @Nullable Set items, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext serviceContext, @NotNull DialogParent dialogParent) {
        if (loader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (refresher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (serviceContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            return new MergeRequestRefresher(loader, force, items, environmentFactory, refresher, serviceContext, dialogParent);
        }
    }

    /**
     * Typed bridge from the base class. The cast expects the configuration to come from
     * createConfiguration, which returns a GitLabConfiguration.
     */
    @Override
    protected AbstractPullRequestModel createSession(@NotNull BitbucketConfigBase configuration, @NotNull GitRepoSnapshot repository, @NotNull LinkResolver linkResolver) {
        if (configuration == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            return this.createFetcher((GitLabConfiguration) configuration, repository, linkResolver);
        }
    }

    /**
     * The super call has to run before the null check, because Java requires it as the first
     * statement. A null context therefore still reaches the superclass constructor before the
     * exception is thrown.
     */
    public GitLabPullRequestProvider(@NotNull ServiceContext context) {
        super(NoLinkCreator.INSTANCE, DispatchHandler.class, MergeRequestTerms.GITLAB);
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.context = context;
        }
    }

    /**
     * Typed bridge. The cast expects the model to have been made by createSession.
     */
    @Override
    protected PullRequestCallback createView(@NotNull AbstractPullRequestModel model, boolean force, @Nullable Set items, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext serviceContext, @NotNull DialogParent dialogParent) {
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (refresher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (serviceContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            return this.createFetchTask((GitLabCommentLoader) model, force, items, environmentFactory, refresher, serviceContext, dialogParent);
        }
    }

    /**
     * Wraps each loaded entry in a DispatchHandler that shares one link resolver. The entries set
     * is passed on unchecked, so whatever loadEntries does with null applies.
     */
    @Override
    protected final List collectEntries(Set entries, @NotNull LinkResolver linkResolver) {
        if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            ArrayList result = new ArrayList();
            Iterator entryIterator = sortEntries(entries).iterator();

            while (entryIterator.hasNext()) {
                MergeRequestEntry entry = (MergeRequestEntry) entryIterator.next();
                DispatchHandler handler = new DispatchHandler(entry, linkResolver);
                result.add(handler);
            }

            return result;
        }
    }

    /**
     * Typed bridge to registerPlugins. The cast expects the loader to have been made by this
     * provider.
     */
    @Override
    protected void handle(@NotNull MappedContext loader, @NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment) {
        if (loader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (branchNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (registrar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (environment == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            this.registerPlugins((GitLabCommentLoader) loader, branchNode, registrar, environment);
        }
    }

    /**
     * Typed bridge to createAccount, the GitLab-specific configuration lookup.
     */
    @Override
    protected BitbucketConfigBase resolveRepo(@NotNull GitRepoSnapshot repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.createAccount(repository);
        }
    }
}
