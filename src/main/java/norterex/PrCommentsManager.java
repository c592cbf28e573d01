/*
 * Stores pull-request comment items per repository working directory and marks the RefTree
 * branches those comments point at. Comments arrive through setComments, which stores or removes
 * the set for the snapshot's directory and then calls fireChanged. fireChanged first strips
 * IncomingChangesItem extensions from every branch, then adds one to each branch that an active
 * comment's anchor resolves to, and finally refreshes the tree. The constructor registers a
 * CommentsRefreshListener so that RefTree changes re-run fireChanged, and hands a
 * PrCommentsRefreshListener to process. The PrRequestSource overrides cast their argument to
 * PrRequestFactory and delegate to the typed overloads.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PrCommentsManager extends AbstractHostingCache implements Disposable {
	private final RefTree provider;
	private final EnvironmentFactory environmentFactory;
	private final DialogParent dialogParent;

	/**
	 * Keyed by GitRepoSnapshot.getDirectory(). Passing null to setComments removes the key, while
	 * an empty collection stores an empty set, which hasComments still counts as present.
	 */
	private final Map/*<File, Set<PrItem>>*/ commentsByFile = new HashMap();

	protected PrCommentsManager(@NotNull List entries, @NotNull ServiceContext ctx, @NotNull final RefTree refTree, @NotNull EnvironmentFactory environmentFactory, @NotNull DialogParent dialogParent) {
		// The superclass flag is fixed to true here, whereas PullRequestRefresher passes its
		// autoRefresh argument in the same position.
		super(entries, ctx, refTree, true);
        if (entries == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (ctx == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (refTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
		provider = refTree;
		this.environmentFactory = environmentFactory;
		this.dialogParent = dialogParent;
		// Registered after provider is assigned, because the listener calls fireChanged, which
		// reads provider and commentsByFile.
		refTree.addListener(new CommentsRefreshListener(this));
		// The listener handed over reloads through this manager whenever its current repository is
		// not cached.
		process(new PrCommentsRefreshListener(this, refTree));
	}

	/**
	 * The answer depends only on whether any directory has an entry, including an empty set, and
	 * not on the factory passed in.
	 */
	protected boolean hasComments(PrRequestFactory factory) {
		return !commentsByFile.isEmpty();
	}

    @NotNull
    protected PullRequestCallback createLoader(@NotNull GitRepoSnapshot repo, boolean underlying, @Nullable Set item, @NotNull PrRequestFactory branches, @NotNull ServiceContext dialogPar) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (branches == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        }
        if (dialogPar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        }
        // The factory builds the callback and receives this manager, the stored environment
        // factory and the dialog parent. A null result becomes an IllegalStateException below.
        PullRequestCallback pullRequestCallback = branches.create(repo, underlying, item, this.environmentFactory, this, dialogPar, this.dialogParent);
        if (pullRequestCallback == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return pullRequestCallback;
    }

	protected void loadForProvider(@NotNull GitRepoSnapshot repo, @NotNull PrRequestFactory factory) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
		// Loading for a provider only drops this repository's stored comments: null removes the
		// entry, keepOld is false and no error message is set. fireChanged then runs inside
		// setComments.
		this.setComments(repo, null, false, null);
	}

	@Override
	public boolean isDisposed() {
		// Disposal follows the RefTree's lifetime; this manager keeps no disposed flag of its own.
		return provider.isDisposed();
	}

	/**
	 * Drops inherited caches and every stored comment set. fireChanged then strips the
	 * IncomingChangesItem markers and returns before provider.refresh(), because no items remain
	 * for any directory.
	 */
	public void updateAvailability() {
		clearCaches();
		commentsByFile.clear();
		fireChanged();
	}

	public void setComments(@NotNull GitRepoSnapshot repo, @Nullable Collection<PrItem> comments, boolean keepOld, @Nullable String oldComments) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
		// Must run on the SWT UI thread; the check happens before the shared map is touched.
		UiThread.checkSwtThread();
		File dir = repo.getDirectory();
		if (comments != null) {
			// Copied into a new HashSet, so later changes to the caller's collection do not reach
			// the stored items, and equal items collapse into one.
			commentsByFile.put(dir, new HashSet(comments));
		} else {
			commentsByFile.remove(dir);
		}
		fireChanged();
		// The error message is applied after the markers have been recomputed, and keepOld is
		// passed through as the third flag.
		setErrorMessage(oldComments, false, keepOld);
	}

	@Override
	protected boolean isLoadingAllowed() {
		return true;
	}

	final void fireChanged() {
	    // Builds a branch-to-RefItem lookup. In the same pass it removes IncomingChangesItem
	    // extensions left from an earlier run, so a branch whose comment disappeared loses its
	    // marker, while other extension types stay.
	    List branches = provider.getBranches();
		Map branchMap = new HashMap();
        for (Iterator b = branches.iterator(); b.hasNext();) {
			RefItem it = (RefItem) b.next();
			branchMap.put(it.getBranch(), it);
			// Clear previously set provider extensions
			if (it.getExtension() instanceof IncomingChangesItem) {
				it.setExtension(null);
			}
		}
		// With no current repository or no stored items, the method stops after the clearing pass
		// and skips provider.refresh().
		GitRepoSnapshot repo = currentRepository();
		if (repo == null) {
			return;
		}
		Set/*<PrItem>*/ items = (Set)commentsByFile.get(repo.getDirectory());
		if (items == null) {
			return;
		}
		RemoteInfo remoteInfo = repo.getState();
        for (Iterator i = items.iterator(); i.hasNext();) {
			PrItem comment = (PrItem) i.next();
			CommitAnchor anchor = comment.getAnchor();
			// Inactive comments leave their branch unmarked.
			if (!comment.isActive()) {
				continue;
			}
			// Resolves the anchor's commit ref against the lookup using the repository state; null
			// means no listed branch matches.
			RefItem item = HostingManager.findBranchEntry(anchor.getCommitRef(), branchMap, remoteInfo);
			if (item != null) {
				// getCurrentProvider must be set whenever some branch matches, otherwise
				// checkNotNull fails. When several comments hit the same branch, each sets a fresh
				// IncomingChangesItem, so the last one stays.
				PrRequestFactory factory = (PrRequestFactory) Assertions.checkNotNull(getCurrentProvider());
				item.setExtension(new IncomingChangesItem(factory.getLabels()));
			}
		}
		provider.refresh();
	}

	@Override
	protected void loadForProvider(@NotNull GitRepoSnapshot repo, @NotNull PrRequestSource requestSource) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (requestSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
		// A source that is not a PrRequestFactory fails this cast with ClassCastException.
		this.loadForProvider(repo, (PrRequestFactory) requestSource);
	}

	@Override
	@NotNull
	protected PullRequestCallback createLoader(@NotNull GitRepoSnapshot repo, boolean underlying, @Nullable Set item, @NotNull PrRequestSource requestSource, @NotNull ServiceContext dialogPar) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (requestSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (dialogPar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        PullRequestCallback pullRequestCallback = this.createLoader(repo, underlying, item, (PrRequestFactory) requestSource, dialogPar);
        if (pullRequestCallback == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return pullRequestCallback;
	}

	@Override
	protected boolean isProviderUsable(PrRequestSource requestSource) {
		// Delegates to hasComments, which ignores the source it is given.
		return this.hasComments((PrRequestFactory) requestSource);
	}
}
