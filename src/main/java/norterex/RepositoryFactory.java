package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNTunnelProvider;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.DefaultSVNRepositoryPool;
import org.tmatesoft.svn.core.wc.ISVNRepositoryPool;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.util.SVNDebugLog;

import lombok.SneakyThrows;

/**
 * Factory for SVN repositories sharing credentials and repository connection cache.
 */
public class RepositoryFactory
{
	/**
	 * Read once at class load; setting the system property turns root detection for authentication
	 * off.
	 */
	private static final boolean detectRootsForAuth;
	private final ISVNRepositoryPool repositoryPool;

	static
	{
		detectRootsForAuth = !Boolean.getBoolean("svngitkit.dont-detect-repository-roots-for-authentication");
		// Registers the svn protocol factory once per class load, before any repository is created
		// through this class.
		SVNRepositoryFactoryImpl.setup(new SvnFactorySetup());
	}

	/**
	 * Create repository factory using specified session handler.
	 *
	 * @param sessionFactory session factory to use, may be null
	 * @return created factory
	 */
	public static RepositoryFactory create(RemoteSessionHandler sessionFactory)
	{
		ISVNAuthenticationManager authManager = createAuthManager(sessionFactory);
		// Without a session handler, the default authentication manager and no tunnel provider are
		// used.
		ISVNTunnelProvider tunnelProvider = sessionFactory != null ? sessionFactory.getTunnelProvider() : null;
		DefaultSVNRepositoryPool pool = new DefaultSVNRepositoryPool(authManager, tunnelProvider);
		pool.setDebugLog(SVNDebugLog.getDefaultLog());
		return new RepositoryFactory(pool);
	}

	/**
	 * Creates new repository factory
	 *
	 * @param repositoryPool existing repository pool
	 */
	public RepositoryFactory(ISVNRepositoryPool repositoryPool)
	{
		this.repositoryPool = repositoryPool;
	}

	/**
	 * Creates SVN repository object to specified url.
	 *
	 * @param url    SVN URL
	 * @param flag   whether a pooled repository may be reused
	 * @return SVN repository instance
	 */
	@SneakyThrows
	public SVNRepository createRepository(@NotNull SvnUrl url, boolean flag)
	{
		if(url == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		try
		{
			// SVN errors are rethrown as GitException so callers handle one exception type.
			return repositoryPool.createRepository(url.getSvnUrl(), flag);
		}
		catch(SVNException svne)
		{
			throw GitException.wrap(svne);
		}
	}

	/**
	 * Closes all pooled connections, so the next repository opens a fresh one; used after a
	 * network failure before retrying.
	 */
	public void invalidate()
	{
		repositoryPool.shutdownConnections(true);
	}

	/**
	 * Dispose underlying repository pool
	 */
	public void dispose()
	{
		// Closes pooled connections; repositories obtained earlier should not be used afterwards.
		repositoryPool.dispose();
	}

	@NotNull
	private static ISVNAuthenticationManager createAuthManager(@Nullable RemoteSessionHandler sessionFactory)
	{
		if(sessionFactory != null)
		{
			SvnAuthenticationManager manager = new SvnAuthenticationManager(sessionFactory, detectRootsForAuth);
            if(manager == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            }
			return manager;
		}
		ISVNAuthenticationManager isvnauthenticationmanager = SVNWCUtil.createDefaultAuthenticationManager();
        if(isvnauthenticationmanager == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return isvnauthenticationmanager;
	}
}
