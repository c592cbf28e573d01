/*
 * Holds the state behind a pull-request view: three fixed collaborators given at construction,
 * plus a selection, a fetch flag, remote info, subclass-built indexes, loaded items, a show-all
 * flag and search text, all guarded by the object's own lock. reload records remote info and the
 * selection, then notifies the listener with loading set to true. load builds both indexes through
 * the abstract factories, publishes them in one locked step and notifies with false. setSearchText
 * notifies only when the text really changes, and every notification reaches the listener outside
 * the lock.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestModel
{
	private final BitbucketConfigBase context;
	private final GitRepoSnapshot environment;
	private final LinkResolver linkCreator;

	private HostingManager listener;
	private Set selectedItems;
	private boolean fetchAll;
	private RemoteInfo clientInfo;
	private Map index;
	private PullRequestIndex pullRequestIndex;
	private boolean showAll;
	private Set loadedItems;
	private String searchText;

	protected abstract PullRequestIndex createPullRequestIndex(@NotNull Collection loadedItems, Map provider, @NotNull RepositoryRoot client, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull LinkResolver linkCreator) throws NorteRexException;

	protected abstract Map createIndex(@NotNull Collection loadedItems, Map provider, @NotNull LinkResolver linkCreator);

	protected AbstractPullRequestModel(@NotNull BitbucketConfigBase context, @NotNull GitRepoSnapshot environment, @NotNull LinkResolver linkCreator)
	{
		this.context = context;
		this.environment = environment;
		this.linkCreator = linkCreator;
	}

	/**
	 * Takes this model's lock and then other's, and copies references rather than contents, so
	 * both models afterwards share the same sets, maps and index objects; the listener is not
	 * copied.
	 */
	protected synchronized void copyStateFrom(AbstractPullRequestModel other)
	{
		synchronized(other)
		{
			this.selectedItems = other.selectedItems;
			this.fetchAll      = other.fetchAll;
			this.clientInfo    = other.clientInfo;
			this.index         = other.index;
			this.pullRequestIndex = other.pullRequestIndex;
			this.showAll       = other.showAll;
			this.loadedItems   = other.loadedItems;
			this.searchText    = other.searchText;
		}
	}

	@NotNull
	public final BitbucketConfigBase getContext()
	{
		return this.context;
	}

	@NotNull
	public final GitRepoSnapshot getEnvironment()
	{
		return this.environment;
	}

	public final synchronized Set getSelectedItems()
	{
		return this.selectedItems;
	}

	public final synchronized Set getLoadedItems()
	{
		return this.loadedItems;
	}

	@Nullable
	protected final synchronized Map getIndex()
	{
		return this.index;
	}

	protected final synchronized PullRequestIndex getPullRequestIndex()
	{
		return this.pullRequestIndex;
	}

	public final void setSearchText(@Nullable String searchText)
	{
		synchronized(this)
		{
			if(Objects.equals(this.searchText, searchText))
			{
				return;
			}

			this.searchText = searchText;
		}
		this.notifyListener(false);
	}

	public final void reload(@NotNull Set selectedRepositories, boolean fetchAll, @NotNull EnvironmentFactory environmentFactory)
	{
		try(final ClientEnvironment env = environmentFactory.createClientEnvironment(this.environment))
		{
			this.clientInfo = RemoteInfo.fromHandle(env.getGitRepo(), env.getCredentialsProvider());
		}
		synchronized(this)
		{
			// Copying the caller's set means later changes to selectedRepositories do not alter
			// the stored selection.
			this.selectedItems = new HashSet(selectedRepositories);
			this.fetchAll = fetchAll;
		}
		this.notifyListener(true);
	}

	public final void load(@NotNull Collection loadedItems, Map provider, boolean showAll, @NotNull final PrioritizedEnvironmentFactory environmentFactory) throws NorteRexException
	{
		// Both indexes are built before taking the lock, so a NorteRexException from
		// createPullRequestIndex leaves the previous items, indexes and flag in place and sends no
		// notification.
		final Map newIndex = this.createIndex(loadedItems, provider, this.linkCreator);
		final PullRequestIndex pullRequestIndex = this.createPullRequestIndex(loadedItems, provider, this.environment, environmentFactory, this.linkCreator);
		synchronized(this)
		{
			// Duplicates in loadedItems collapse in the copied set.
			this.loadedItems = new HashSet(loadedItems);
			this.index = newIndex;
			this.pullRequestIndex = pullRequestIndex;
			this.showAll = showAll;
		}
		this.notifyListener(false);
	}

	public final synchronized String getSearchText()
	{
		return this.searchText;
	}

	public final synchronized boolean isShowAll()
	{
		return this.showAll;
	}

	public final synchronized boolean isFetchAll()
	{
		return this.fetchAll;
	}

	@Nullable
	synchronized RemoteInfo getClientInfo()
	{
		return this.clientInfo;
	}

	synchronized void setListener(@NotNull HostingManager listener)
	{
		// The check requires that no listener was registered before, so each model is meant to get
		// one listener.
		Assertions.check(this.listener == null);
		this.listener = listener;
	}

	/**
	 * Reads the listener under the lock but calls finishUpdate outside it; until setListener has
	 * run, notifications are dropped.
	 */
	private void notifyListener(final boolean loading)
	{
		HostingManager localListener;
		synchronized(this)
		{
			localListener = this.listener;
		}
		if(localListener != null)
		{
			localListener.finishUpdate(this, loading);
		}
	}

	/**
	 * Returns the entry followed by its descendants in depth-first pre-order; children that are
	 * not ProviderBackedComment are skipped along with their own subtrees. Example: entry A with
	 * children B (which has child C) and D gives [A, B, C, D]. A leaf yields a singleton list,
	 * which cannot be modified.
	 */
	static List flatten(final ProviderBackedComment entry)
	{
		final List children = entry.getChildren();
		if(children.isEmpty())
		{
			return Collections.singletonList(entry);
		}
		final List result = new ArrayList();
		result.add(entry);
		for(final AbstractComment child : (List<AbstractComment>)children)
		{
			if(child instanceof ProviderBackedComment)
			{
				result.addAll(AbstractPullRequestModel.flatten((ProviderBackedComment)child));
			}
		}
		return result;
	}
}
