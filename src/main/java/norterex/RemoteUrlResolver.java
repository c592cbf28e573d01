/*
 * Works out two Subversion URLs for a git-svn repository: the configured remote URL, and the URL a
 * remote session resolves from it. Both getters compute them through ensureResolved and resolve.
 * When the repository reports no remotes, the URL comes from a single "remote" entry in the git
 * config and is resolved with a standard-layout remote config. Otherwise it comes from the fetch
 * context of the commit the chosen ref points at. Either result can be null, and allowInsecure is
 * passed to both session resolves.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteUrlResolver
{
	private final GitSvnRepository repository;
	private final GitRef refName;
	private SvnUrl remoteUrl;
	private SvnUrl resolvedUrl;
	private boolean resolved;
	private boolean allowInsecure;

	/**
	 * Uses GitRef.HEAD as the ref whose commit drives resolution when the repository has remotes.
	 */
	public RemoteUrlResolver(GitSvnRepository repo, boolean allowInsecure)
	{
		this(repo, GitRef.HEAD, allowInsecure);
	}

	public RemoteUrlResolver(GitSvnRepository repo, GitRef refName, boolean allowInsecure)
	{
		repository = repo;
		this.allowInsecure = allowInsecure;
		this.allowInsecure = allowInsecure;
		resolved = false;
		this.refName = refName;
	}

	@Nullable
	public SvnUrl getRemoteUrl()
	{
		ensureResolved();
		return remoteUrl;
	}

	@Nullable
	public SvnUrl getResolvedUrl()
	{
		ensureResolved();
		return resolvedUrl;
	}

	/**
	 * Both getters pass through here, so their fields are filled by resolve before being returned
	 * unless the resolved flag is already set.
	 */
	private void ensureResolved()
	{
		if (resolved)
		{
			return;
		} else
		{
			resolve();
			return;
		}
	}

	private void resolve()
	{
		if (!repository.hasRemotes())
			resolveFromConfig();
		else
			resolveFromRepo();
	}

	private void resolveFromConfig()
	{
		remoteUrl = findRemoteUrl();
		try
		{
			// A failed resolve leaves remoteUrl set but resolvedUrl null.
			// buildRequest() throws GitException without declaring it; this lets the catch below compile
			if (false) {
				throw (GitException) null;
			}
			// A null remoteUrl makes buildRequest return null without opening a session.
			resolvedUrl = buildRequest(remoteUrl);
		}
		catch (GitException e)
		{
			resolvedUrl = null;
		}
	}

	@Nullable
	private SvnUrl findRemoteUrl()
	{
		// Each key of the "remote" section counts as one remote; with none or several, for example
		// "origin" and "mirror", no URL is chosen and both results end up null.
		Set remotes = repository.getGitConfig().getKeys("remote");
		if (hasSingleRemote(remotes))
		{
			// firstElement asserts that a first element exists, which the size-one check
			// guarantees.
			String remote = firstElement(remotes);
			String url = repository.getGitConfig().resolveValue("remote", remote, "url");
			if (url == null)
				return null;
			else
				return toLocation(url);
		} else
		{
			return null;
		}
	}

	@NotNull
	private String firstElement(@NotNull Collection collection)
	{
		if (collection == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		Iterator iterator = collection.iterator();
		Diagnostics.assertTrue(iterator.hasNext());
		{
			String s = (String)iterator.next();
			if (s != null)
				return s;
			else
				throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
		}
	}

	private boolean hasSingleRemote(Collection collection)
	{
		return collection.size() == 1;
	}

	@Nullable
	private SvnUrl toLocation(@NotNull String url)
	{
		if (url == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		if (isSsh(url))
			return SvnUrl.parseEncoded("svn+" + url);
		if (isHttp(url))
			return SvnUrl.parseEncoded(url);
		else
			return null;
	}

	private boolean isHttp(@NotNull String url)
	{
		if (url == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		else
			return url.startsWith("http://") || url.startsWith("https://");
	}

	private boolean isSsh(@NotNull String url)
	{
		if (url == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		else
			return url.startsWith("ssh://");
	}

	private void resolveFromRepo()
	{
		// The commit of refName selects the fetch context, and countCommits runs on the builder
		// before its remote config and URL are read.
		CommitHash objectName = repository.findRefCommit(refName);
		BranchBuilder builder = repository.createFetchContext(objectName);
		builder.countCommits();
		SvnRemoteConfig remoteConfig = builder.requireRemote();
		remoteUrl = builder.getUrl();
		resolvedUrl = fetchLocation(remoteConfig);
	}

	/**
	 * Passes true as the first resolveUrl argument, where buildRequest passes false.
	 */
	@Nullable
	private SvnUrl fetchLocation(@NotNull SvnRemoteConfig remoteConfig)
	{
		if (remoteConfig == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
				Integer.valueOf(0)
			}));
		else
			return repository.createRemoteSession(remoteConfig).resolveUrl(true, allowInsecure);
	}

	@Nullable
	private SvnUrl buildRequest(@Nullable SvnUrl start)
	{
		if (start == null)
		{
			return null;
		} else
		{
			// Wraps the config URL in an SVN remote config with the standard base layout.
			SvnRemoteConfig remoteConfig = new SvnRemoteConfig(VcsType.SVN, start, BaseTree.STANDARD, null, null, false);
			return repository.createRemoteSession(remoteConfig).resolveUrl(false, allowInsecure);
		}
	}
}
