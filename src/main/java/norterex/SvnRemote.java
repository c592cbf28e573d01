/*
 * Binds one configured svn-remote to the repository settings and to a RepositoryFactory that hands
 * out pooled SVNRepository objects. Revision and UUID state lives in SvnRemoteSettings, which
 * loadConfig rebuilds from storage on every call, so a change is only seen by other calls once
 * saved. UUIDs come first from the configured rewrite value, then from stored settings, then from
 * the server, and a fetched UUID is saved. lookupRevision, ensureRevisionAtLeast and
 * storeLatestRevision together keep the branches and tags max revisions, and resolveBranch reads
 * them back into each ref's RevisionTimeline while autoUpdate is on. createFetchContext gathers
 * URL, base revision, UUID and relative path into a FetchSession.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SvnRemote
{
	private final SvnRemoteConfig remoteConfig;
	private final GitSvnRepository settings;
	private final RepositoryFactory repositoryFactory;
	/**
	 * Set to true by the constructor; while true, resolveBranch seeds every timeline's last
	 * revision from the stored config.
	 */
	private boolean autoUpdate;

	public SvnRemote(SvnRemoteConfig remoteConfig, GitSvnRepository settings, RepositoryFactory repositoryFactory)
	{
		this.settings = settings;
		this.remoteConfig = remoteConfig;
		this.repositoryFactory = repositoryFactory;
		autoUpdate = true;
	}

	@NotNull
	public VcsType getRemoteId()
	{
		VcsType name = remoteConfig.getName();
        if(name == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return name;
	}

	@NotNull
	public SvnRemoteConfig getRemote()
	{
		SvnRemoteConfig remoteConfig1 = remoteConfig;
        if(remoteConfig1 == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return remoteConfig1;
	}

	@NotNull
	public SvnUrl getUrl()
	{
		SvnUrl url = remoteConfig.getUrl();
        if(url == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return url;
	}

	/**
	 * Returns the latest revision number existing in remote repository
	 */
	public long getLatestRevision()
	{
		// Always asks the server for its HEAD revision, passing true to the factory's reuse flag.
		return fetchLatestRevision(true);
	}

	/**
	 * Returns last revision number for this remote. It corresponds to the revision stored in the remote's
	 * config or, if there is none, to one determined from the configured branches.
	 */
	public long getLastRevision()
	{
		// Only in compatibility mode may the lookup scan branch refs when the config holds no
		// fetched revision.
		return lookupRevision(settings.isCompatibilityMode());
	}

	/**
	 * Can return null
	 */
	@Nullable
	@SneakyThrows
	public String getUuid()
	{
		return resolveUuid(true);
	}

	@Nullable
	public String resolveUuid(boolean connect) throws GitException
	{
		// A configured rewrite UUID wins and is returned without reading stored settings or
		// contacting the server.
		String s = remoteConfig.getRewriteUuid();
		if(s != null)
		{
			return s;
		}
		else
		{
			// Stored UUID first; with connect set, a missing one is fetched from the server and
			// saved.
			return lookupUuid(true, connect);
		}
	}

	@NotNull
	@SneakyThrows
	public SvnRemoteSettings loadConfig()
	{
		// A new settings object each call, so callers see the stored state at call time; IO and
		// config errors are rethrown as GitException.
		SvnRemoteSettings smartSvn = new SvnRemoteSettings(settings, getRemoteId());
		try
		{
			smartSvn.load();
		}
		catch(IOException e)
		{
			throw GitException.wrap(e);
		}
		catch(ConfigInvalidException e)
		{
			throw GitException.wrap(e);
		}
		if(smartSvn == null)
		{
            throw new IllegalStateException("@NotNull method must not return null");
		}
		return smartSvn;
	}

	public boolean canConnect()
	{
		try
		{
			if (false) throw (GitException) null;
			// A failed connection test, whether as GitException or SVNException, is logged as a
			// warning and yields false instead of propagating.
			getRepository().testConnection();
			return true;
		}
		catch(GitException e)
		{
			Diagnostics.getLogger().warn(e.getMessage(), e);
			return false;
		}
		catch(SVNException e)
		{
			Diagnostics.getLogger().warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Get URL to this remote. If repository configuration doesn't contain an explicit URL then it'll be obtained
	 * from the repository root.
	 *
	 * @return resolved URL, should never be null
	 */
	@NotNull
	public SvnUrl getResolvedUrl()
	{
		// Both flags true, so a missing or mismatched root is fetched from the server and, for a
		// provided URL, saved.
		SvnUrl url = Diagnostics.requireNotNull(resolveUrl(true, true) );
        if(url == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return url;
	}

	public long getMinBranchRevision()
	{
		Collection collection = settings.listRepositoryFiles();
		// Starts above any revision and moves down to the smallest branch revision; with no branch
		// refs it is -1.
		long l = Long.MAX_VALUE;
		for(Iterator iterator = collection.iterator(); iterator.hasNext();)
		{
			GitRef ref = (GitRef)iterator.next();
			// Example: refs whose last revisions are 120 and 45 give 45; each getBranch call may
			// reload the config while autoUpdate is on.
			long l1 = getBranch(ref).getLastRevision();
			if(l > l1)
			{
				l = l1;
			}
		}

		return l == Long.MAX_VALUE ? -1L : l;
	}

	/**
	 * Returns path of the URL of this remote relative to its resolved URL (the repository root).
	 */
	@NotNull
	public String getRelativePath()
	{
		String s = relativePathOf(getResolvedUrl());
        if(s == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return s;
	}

	public long lookupRevision(boolean probe)
	{
		SvnRemoteSettings config = loadConfig();
		// Branches at 200 and tags at 150 count as fetched to 150; a -1 in either gives -1 as long
		// as neither is lower.
		long first = Math.min(config.getBranchesMaxRev(), config.getTagsMaxRev());
		// and only look for a branch if there is no fetched revision in the config
		if(first == -1 && probe)
		{
			// With no fetched revision and probing allowed, the start is derived from existing
			// refs instead.
			for(Iterator i = settings.listRepositoryFiles().iterator(); i.hasNext();)
			{
				GitRef ref = (GitRef)i.next();
				// Refs not bound by this remote's branch spec do not affect the result.
				if(remoteConfig.getBranchSpec().findRefBinding(ref) == null)
				{
					continue;
				}
				long firstRevision = getBranch(ref).getFirstRevision();
				// Keeps the largest first revision: refs starting at 10 and 30 give 30.
				if(first < firstRevision)
				{
					first = firstRevision;
				}
			}
			if(first != -1)
			{
				// Persists the derived revision; ensureRevisionAtLeast calls
				// lookupRevision(false), which never probes, so this cannot recurse.
				ensureRevisionAtLeast(first);
			}
		}
		return first;
	}

	/**
	 * Download remote URL if none configured
	 *
	 * @return url according to repository
	 */
	@Nullable
	public SvnUrl resolveUrl(boolean connect, boolean update)
	{
		// Only when connecting with a provided URL is a downloaded root written back to the
		// settings.
		boolean flag = connect && isProvidedUrl();
		// The provider's configured root, if any; otherwise the root stored in the remote settings
		// is tried.
		SvnUrl url = remoteConfig.getSettings().getNext();
		SvnRemoteSettings smartSvn = null;
		if(flag || url == null)
		{
			// Settings are loaded only when they are the fallback source or will be saved below.
			smartSvn = loadConfig();
		}
		if(url == null)
		{
			url = smartSvn.getReposRoot();
		}
		// A candidate root is accepted only if PathUtils3 places the remote URL within the same
		// base.
		if(url != null && PathUtils3.isWithinSameBase(url, remoteConfig.getUrl()))
		{
			return url;
		}
		if(!update)
		{
			// Without update, a missing or mismatched root yields null rather than a server call.
			return null;
		}
		url = getRepositoryRootUrl();
		if(flag)
		{
			smartSvn.setReposRoot(url);
			smartSvn.save();
		}
		return url;
	}

	private boolean isProvidedUrl()
	{
		return remoteConfig.getSettings().hasMore();
	}

	@SneakyThrows
	public long fetchLatestRevision(boolean connect)
	{
		SVNRepository svnrepository = null;
		svnrepository = openRepository(connect);
		try
		{
			long l = svnrepository.getLatestRevision();
			return l;
		}
		catch(SVNException svne)
		{
			throw GitException.wrap(svne);
		}
	}

	public void verifyUuid()
		throws GitException
	{
		SvnRemoteSettings smartSvn = loadConfig();
		String s = smartSvn.getUuid();
		// Queries the server each time, ignoring any rewrite UUID.
		String s1 = fetchUuid();
		// A null server UUID skips the check; the first non-null one is stored, and later ones
		// must match it.
		if(s1 != null)
		{
			if(s == null)
			{
				smartSvn.setUuid(s1);
				smartSvn.save();
			}
			else if(!s1.equals(s))
			{
				throw new GitException("UUID mismatch: an attempt to work with bad repository");
			}
		}
	}

	@SneakyThrows
	public String fetchUuid()
	{
		SVNRepository svnrepository = null;
		svnrepository = getRepository();
		try
		{
			// The true argument makes SVNKit ask the server rather than reuse a cached UUID.
			String s = svnrepository.getRepositoryUUID(true);
			return s;
		}
		catch(SVNException svne)
		{
			throw GitException.wrap(svne);
		}
	}

	@NotNull
	public SVNRepository getRepository()
	{
		// Passes true to the factory's reuse flag; getRepositoryUnchecked below passes false.
		SVNRepository svnrepository = openRepository(true);
        if(svnrepository == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return svnrepository;
	}

	@NotNull
	public SVNRepository getRepositoryUnchecked()
	{
		SVNRepository svnrepository = openRepository(false);
        if(svnrepository == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return svnrepository;
	}

	@SneakyThrows
	public boolean existsAt(@NotNull SvnUrl url, long revision, boolean connect)
	{
		if(url == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		SVNRepository svnrepository = null;
		svnrepository = createRepository(url, connect);
		try
		{
			// Lists the URL itself at the given revision; SVNKit returns null for a missing path,
			// so this tests existence.
			SVNDirEntry svndirentry = svnrepository.info("", revision);
			return svndirentry != null;
		}
		catch(SVNException svne)
		{
			throw GitException.wrap(svne);
		}
	}

	/**
	 * Creates SVN repository object for specified path relative to remote URL.
	 *
	 * @param subdir  path relative to remote URL, non null
	 * @param connect whether a pooled repository may be reused
	 */
	@NotNull
	public SVNRepository createRepository(@NotNull String subdir, boolean connect) {
		if(subdir == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		// The subdirectory is appended to the configured remote URL, not to the resolved root.
		SVNRepository svnrepository = createRepository(getUrl().appendPath(subdir, false), connect);
		if(svnrepository == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return svnrepository;
	}

	/**
	 * Creates SVN repository object to specified url.
	 *
	 * @param url     SVN URL
	 * @param connect whether a pooled repository may be reused
	 */
	@NotNull
	public SVNRepository createRepository(@NotNull SvnUrl url, boolean connect) {
		if(url == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		SVNRepository svnrepository = repositoryFactory.createRepository(url, connect);
		if(svnrepository == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return svnrepository;
	}

	@NotNull
	public RevisionHistory getBranch(@NotNull GitRef ref)
	{
		if(ref == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		RevisionHistory history = resolveBranch(ref, true);
		if(history == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return history;
	}

	@NotNull
	public RevisionHistory resolveBranch(@NotNull GitRef ref, boolean connect)
	{
		if(ref == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		String s = null;
		try
		{
			// UUID failures are only logged, so the timeline may be built with a null UUID.
			s = resolveUuid(connect);
		}
		catch(GitException e)
		{
			Diagnostics.getLogger().warn(e.getMessage(), e);
		}
		RevisionTimeline timeline = new RevisionTimeline(settings, s, ref.getName());
		if(autoUpdate)
		{
			// lookupRevision(false) never scans refs, so this reads stored config only.
			timeline.setLastRevision(lookupRevision(false));
		}
		if(timeline == null) {
            throw new IllegalStateException("@NotNull method must not return null");
		}
		return timeline;
	}

	/**
	 * Set new value of the autoUpdate field
	 *
	 * @param value new boolean value
	 */
	public void setAutoUpdate(boolean value)
	{
		autoUpdate = value;
	}

	/**
	 * Get current value of the autoUpdate field
	 *
	 * @return boolean value
	 */
	public boolean isAutoUpdate()
	{
		return autoUpdate;
	}

	/**
	 * Returns path of specified svn url relative to the URL of this remote.
	 *
	 * @param svnurl SVN URL
	 */
	@NotNull
	private String relativePathOf(@NotNull SvnUrl svnurl)
	{
		if(svnurl == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		String s = PathUtils3.relativePathBetween(svnurl, getUrl());
		if(s == null) {
            throw new IllegalStateException("@NotNull method must not return null");
		}
		return s;
	}

	public void ensureRevisionAtLeast(long l)
	{
		long l1 = lookupRevision(false);
		// Only raises the stored value: stored 100 with 150 requested stores 150, while 80
		// requested changes nothing.
		if(l1 >= l)
		{
			return;
		}
		storeLatestRevision(l);
		return;
	}

	@SneakyThrows
	public void storeLatestRevision(long latest)
	{
		Diagnostics.getLogger().info((new StringBuilder()).append("Updating latest fetched revision for svn-remote \"").append(remoteConfig.getName()).append("\" to r").append(latest).toString());
		// Reloads from storage so concurrent edits to other keys are kept, then sets branches and
		// tags alike, so a later lookupRevision returns exactly this value.
		SvnRemoteSettings config2 = new SvnRemoteSettings(settings, remoteConfig.getName());
		try
		{
			config2.load();
			config2.setBranchesMaxRev(latest);
			config2.setTagsMaxRev(latest);
			config2.save();
		}
		catch(ConfigInvalidException e)
		{
			throw GitException.wrap(e);
		}
		catch(IOException e)
		{
			throw GitException.wrap(e);
		}
		return;
	}

	/**
	 * Prepare context for fetching SVN revisions into Git commits for a specified revision range.
	 *
	 * @return fetch context
	 */
	@NotNull
	public MutableLogEntryIterable createFetchContext(long firstRevision,
	                                                  long lastRevision,
	                                                  long branchRevision,
	                                                  long lastTagRevision,
	                                                  IdentityResolver resolver,
	                                                  boolean useFileLogCache)
	{
		// Parent URL is the override URL if set, else the configured one, without user info.
		SvnUrl location = getRemote().getParentUrl();
		SvnUrl baseUrl = getRemote().getUrl();
		long baseRevision = getLastRevision();
		// A positive last revision pins the base to that revision; 0 or -1 falls back to HEAD.
		SvnLocation baseLocation = baseRevision > 0 ? SvnLocation.ofRevision(baseUrl, baseRevision)
				: SvnLocation.ofHead(baseUrl);
		// Both the UUID and the relative path may contact the server if they are not yet known.
		String uuid = getUuid();
		FetchSession session = new FetchSession(
				repositoryFactory, firstRevision, lastRevision, baseLocation, location, uuid, getRelativePath(), branchRevision, lastTagRevision,
				resolver, useFileLogCache);
        if(session == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return session;
	}

	@NotNull
	private SVNRepository openRepository(boolean connect)
	{
		SVNRepository svnrepository = createRepository(getUrl(), connect);
        if(svnrepository == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return svnrepository;
	}

	@Nullable
	private String lookupUuid(boolean flag, boolean probe) throws GitException
	{
		SvnRemoteSettings smartSvn = null;
		smartSvn = loadConfig();
		String s = smartSvn.getUuid();
		if(s != null)
		{
			return s;
		}
		// The second flag decides whether the server may be asked; the first whether a fetched
		// UUID is saved.
		if(!probe)
		{
			return null;
		}
		s = fetchUuid();
		if(s == null)
		{
			return s;
		}
		if(flag)
		{
			smartSvn.setUuid(s);
			smartSvn.save();
		}
		return s;
	}

	@NotNull
	@SneakyThrows
	private SvnUrl getRepositoryRootUrl()
	{
		SvnUrl url;
		try
		{
			// The true argument forces SVNKit to ask the server for the root instead of using a
			// cached value.
			url = SvnUrl.wrap(getRepository().getRepositoryRoot(true));
		}
		catch(SVNException e)
		{
			throw GitException.wrap(e);
		}
		if(url == null) {
            throw new IllegalStateException("@NotNull method must not return null");
		}
		return url;
	}
}
