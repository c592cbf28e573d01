/*
 * Supplies Bitbucket Server pull request data to the ref and branch tree. It resolves a
 * repository's StashConfiguration, creates a PullRequestBuilder as that repository's model and a
 * StashPullRequestLoader to fill it. Once pull requests are loaded, findRef and findPullRequest
 * search the builder's loaded items by key. registerPullRequests attaches a ProviderHolder to each
 * pull request commit, and onRewritten rebuilds this provider's RefIndex entries from those same
 * holders. buildEntries replaces raw refs/pulls/ refs in a list with one node per pull request.
 * resolveRepo, createSession, createView and handle forward to typed helpers through casts, so the
 * objects passed in must be StashConfiguration or PullRequestBuilder instances or a
 * ClassCastException follows.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestProvider extends AbstractDispatchHandler {
    /**
     * Static and shared by every instance. It is built once from the primary, secondary and
     * tertiary specs and returned unchanged by getIcons.
     */
    public static final IconSet DEFAULT_REF_SPEC = new IconSet(RefSpecFactory.createPrimary(), RefSpecFactory.createSecondary(), RefSpecFactory.createTertiary());
    /**
     * Service context used by createSource to look up a repository's Bitbucket configuration.
     */
    private final ServiceContext repository;

    // Returns the pull request of the repository whose key matches the given branch, or null if there is none.
    @Nullable
    public static PullRequestChangeEvent findRef(@NotNull RepositoryRoot repo, @NotNull PullRequestProvider provider, @NotNull BranchName branch) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        if (provider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        if (branch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        }

        // Looks up the context kept for repo and casts it to PullRequestBuilder. If there is none,
        // or it has no loaded item set, the search ends with null.
        PullRequestBuilder builder = (PullRequestBuilder)provider.getEntry(repo);
        if (builder == null) {
            return null;
        } else {
            Set set = builder.getLoadedItems();
            if (set == null) {
                return null;
            } else {
                Iterator iterator = set.iterator();

                PullRequestChangeEvent change;
                // Compares the key built from each pull request's anchor target with the number
                // extracted from the branch name, and returns the first match. An empty set
                // returns null on the first check.
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    change = (PullRequestChangeEvent)iterator.next();
                } while(!PullRequestRef.buildKey(change.getDetails().getAnchorTarget()).equals(PullRequestRef.extractNumber(branch)));

                return change;
            }
        }
    }

    /**
     * Returns the loaded pull request whose key is the given one, or null if there is none.
     */
    @Nullable
    public static PullRequestChangeEvent findPullRequest(@NotNull PullRequestBuilder builder, @NotNull String key) {
        // Unlike findRef, this skips the null checks, so a null builder fails with
        // NullPointerException here.
        Set set = builder.getLoadedItems();
        if (set == null) {
            return null;
        }
        // If two loaded items build the same key, the one first in the set's iteration order is
        // returned.
        for (Object item : set) {
            PullRequestChangeEvent change = (PullRequestChangeEvent) item;
            if (PullRequestRef.buildKey(change.getDetails().getAnchorTarget()).equals(key)) {
                return change;
            }
        }
        return null;
    }

    public PullRequestProvider(@NotNull ServiceContext repository) {
        // TERMS is passed to the base class and is also what getLabels returns.
        super(NoLinkCreator2.INSTANCE, ReviewBinding.class, BitbucketServerTerms.TERMS);
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        this.repository = repository;
    }

    /**
     * Each call makes a new builder; nothing is cached here.
     */
    protected PullRequestBuilder createBuilder(@NotNull StashConfiguration configuration, @NotNull GitRepoSnapshot repo, @NotNull LinkResolver linkResolver) {
        if (configuration == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else {
            return new PullRequestBuilder(configuration, repo, linkResolver);
        }
    }

    @Override
    public LabelSet getLabels() {
        return BitbucketServerTerms.TERMS;
    }

    @Override
    public IconSet getIcons() {
        return DEFAULT_REF_SPEC;
    }

    protected StashConfiguration createSource(@NotNull GitRepoSnapshot repo) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            return AbstractBitbucketAction.findConfiguration(repo, this.repository);
        }
    }

    protected void registerPullRequests(@NotNull PullRequestBuilder builder, @NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment) {
        if (builder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (branchNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (registrar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (environment == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else {
            // buildPullRequestMap filters by the branch node's ref filter. Each resulting pull
            // request ref is registered on its commit with a holder that records this provider, so
            // onRewritten can later pick these holders out.
            Map index = this.buildPullRequestMap(branchNode.getRefFilter(), environment);
            Iterator iterator = index.values().iterator();

            while(iterator.hasNext()) {
                PullRequestRef ref = (PullRequestRef)iterator.next();
                registrar.registerPluginInfo(ref.getCommit(), new ProviderHolder(ref.getRef(), ref.getCommit(), this), true);
            }

        }
    }

    @Override
    public void onRewritten(@NotNull BranchNode branchNode, @NotNull RefIndex refIndex) {
        if (branchNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (refIndex == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else {
            // Everything stored under this provider's hosting URI is removed first. The loop then
            // re-adds only what the branch node's holders still describe, so entries from before
            // the rewrite do not linger.
            refIndex.remove(this.getHostingUri());
            Iterator iterator = branchNode.getEntryMap().values().iterator();

            while(iterator.hasNext()) {
                SnapshotSource source = (SnapshotSource)iterator.next();
                if (source instanceof ProviderHolder) {
                    ProviderHolder holder = (ProviderHolder)source;
                    // An identity check, so only holders created by this provider instance are
                    // copied; holders of other providers are left alone.
                    if (holder.getProvider() == this) {
                        BranchName branch = holder.getRepository();
                        TextSource2 settings = holder.getSettings();
                        // The holder's branch name serves both as the node key and as the last
                        // argument. The entry is stored under the hosting URI together with the
                        // holder's settings value.
                        refIndex.putWithParent(RefNodeKey.fromRefName(branch), settings, this.getHostingUri(), true, branch);
                    }
                }
            }

        }
    }

    @Override
    protected List buildEntries(@NotNull List list, @NotNull Map map, @NotNull RefSource refSource, @NotNull ClientEnvironment environment) {
        if (list == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (map == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (refSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (environment == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else if (!this.hasEntry(environment.getRepository())) {
            return Collections.emptyList();
        } else {
            GitRepositoryHandle gitRepo = environment.getGitRepo();
            List result = new ArrayList();
            // Ensures a snapshot found in map is reused at most once. If two pull request nodes
            // share a name that has a snapshot, the first gets the snapshot and the second keeps
            // its freshly built node.
            Set added = new HashSet();
            Map index = this.buildPullRequestMap(refSource, environment);
            Iterator iterator = index.values().iterator();

            while(iterator.hasNext()) {
                PullRequestRef ref = (PullRequestRef)iterator.next();
                TextSource2 key = ref.getCommit();
                ProviderPrCommentNode node = new ProviderPrCommentNode(ref, gitRepo.getCommitInfo(key), BitbucketServerTerms.TERMS);
                // map is keyed by node name. A hit means an earlier item for that pull request can
                // be reused in place of the new node.
                MarkedItem snapshot = (MarkedItem)map.get(node.name());
                if (snapshot == null || !added.add(snapshot)) {
                    result.add(node);
                } else {
                    result.add(snapshot);
                }
            }

            // The raw pull request refs are dropped from the given list; the entries built above stand for them.
            list.removeIf((Predicate<CommitRefProvider>) (n) -> {
                // The list is changed in place, so it must support removal. An unmodifiable list
                // would throw UnsupportedOperationException.
                return n.getRef().refName().startsWith("refs/pulls/");
            });
            return result;
        }
    }

    @Override
    public boolean isAvailable(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext services) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (services == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else {
            // Availability depends only on whether Bitbucket is configured for this repository in
            // the given services.
            return AbstractBitbucketAction.isConfigured(repo, services);
        }
    }

    @Override
    public boolean supportsRepository(@NotNull RepositoryIdentity item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            // Only RepositoryId2 identities are accepted.
            return item instanceof RepositoryId2;
        }
    }

    @Override
    public boolean supportsRemote(@NotNull RemoteInfo item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            // Returns false for every non-null remote.
            return false;
        }
    }

    /**
     * flag and set are passed to the loader unchanged, and set may be null. builder is the model
     * the loader fills.
     */
    protected PullRequestCallback createNodeProcessor(@NotNull PullRequestBuilder builder, boolean flag, @Nullable Set set, @NotNull PrioritizedEnvironmentFactory factory, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext services, @NotNull DialogParent dialogParent) {
        if (builder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else if (refresher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        } else if (services == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        } else if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        } else {
            return new StashPullRequestLoader(builder, flag, set, factory, refresher, services, dialogParent);
        }
    }

    @Override
    protected List collectEntries(Set set, @NotNull LinkResolver linkResolver) {
        if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else {
            List list = new ArrayList();
            // sortEntries decides the order. One ReviewBinding is produced per pull request in
            // that order, and set itself is not null-checked here.
            Collection prs = this.sortEntries(set);
            Iterator iterator = prs.iterator();

            while(iterator.hasNext()) {
                PullRequestChangeEvent pullRequest = (PullRequestChangeEvent)iterator.next();
                list.add(new ReviewBinding(pullRequest, linkResolver));
            }

            return list;
        }
    }

    @Override
    protected void handle(@NotNull MappedContext context, @NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (branchNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (registrar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (environment == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else {
            // The context is assumed to be the PullRequestBuilder made by createSession.
            this.registerPullRequests((PullRequestBuilder)context, branchNode, registrar, environment);
        }
    }

    @Override
    protected AbstractPullRequestModel createSession(@NotNull BitbucketConfigBase config, @NotNull GitRepoSnapshot repo, @NotNull LinkResolver linkResolver) {
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (linkResolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else {
            // config comes from resolveRepo, which yields a StashConfiguration through
            // createSource, so the cast holds for values produced there.
            return this.createBuilder((StashConfiguration)config, repo, linkResolver);
        }
    }

    @Override
    protected PullRequestCallback createView(@NotNull AbstractPullRequestModel model, boolean flag, @Nullable Set set, @NotNull PrioritizedEnvironmentFactory factory, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext services, @NotNull DialogParent dialogParent) {
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else if (refresher == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        } else if (services == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        } else if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        } else {
            // The model is assumed to be the PullRequestBuilder made by createSession.
            return this.createNodeProcessor((PullRequestBuilder)model, flag, set, factory, refresher, services, dialogParent);
        }
    }

    @Override
    protected BitbucketConfigBase resolveRepo(@NotNull GitRepoSnapshot repo) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            // Resolution goes through createSource, which looks the configuration up in this
            // provider's service context.
            return this.createSource(repo);
        }
    }

}
