/*
 * Matches a working copy's remotes against configured Stash server settings and builds a
 * configuration from the matches. createConfiguration calls resolveSettings for each remote URL;
 * resolveSettings calls findSettings to pick a settings entry by host and path, then turns that
 * path into an owner/name repository id. Remotes that match nothing are skipped, and if none match
 * no configuration is built. createRepository separately builds a client configuration from one
 * settings entry.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashConfiguration extends BitbucketConfigBase {

	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.stash.config");


	@Nullable
	public static StashConfiguration createConfiguration(@NotNull RemoteInfo info, @NotNull Set candidates,
																 boolean verbose) {

		if (verbose && LOG.isDebugEnabled()) {
			LOG.debug("Creating configuration ... ");
		}
		
		List list = new ArrayList<>();

		for (RemoteRef ref : info.getRemotes()) {

			BlockSplit split = resolveSettings(ref.getUrl(), candidates, verbose);

			if (split == null) {
				continue;
			}

			RepositoryIdentity path = (RepositoryIdentity) split.getFirst();
			
			BitbucketConfigEntry entry = new BitbucketConfigEntry(ref, path, split.getSecond());
			
			list.add(entry);
		}

		// Returns null rather than an empty configuration when no remote matched.
		return list.size() > 0 ? new StashConfiguration(list) : null;
	}

	
	@Nullable
	public static BlockSplit resolveSettings(@NotNull RemoteLocation url, @NotNull Set candidates,
																	boolean verbose) {

		if (verbose && LOG.isDebugEnabled()) {
			LOG.debug(" for " + url);
		}

		BlockSplit found = findSettings(url, candidates, verbose);

		if (found == null) {

			if (verbose && LOG.isDebugEnabled()) {
				LOG.debug(" ... null");
			}

			return null;
		}

		StashSettings settings = (StashSettings) found.getSecond();
		String relative = ((UnixPath) found.getFirst()).getPath();

		if (verbose && LOG.isDebugEnabled()) {
			LOG.debug(" ... settings=" + settings);
			LOG.debug(" ... relativeString=" + relative);
		}

		// Drops a trailing ".git", so "scm/proj/repo.git" and "scm/proj/repo" give the same id.
		if (relative.endsWith(".git")) {
			relative = relative.substring(0, relative.length() - 4);
		}

		RepositoryId2 repositoryId = toRepositoryId(UnixPath.fromString(relative));

		if (verbose && LOG.isDebugEnabled()) {
			LOG.debug(" ... repositoryId=" + repositoryId);
		}

		if (repositoryId == null) {
			return null;
		}

		return new BlockSplit(repositoryId, settings);
	}

	
	@Nullable
	public static BlockSplit findSettings(@NotNull RemoteLocation url, @NotNull Set candidates, boolean verbose) {

		final String urlHost;

		if (verbose && LOG.isDebugEnabled()) {
			LOG.debug(" ... url = " + url);
		}

		urlHost = url.getHost(false);

		if (verbose && LOG.isDebugEnabled()) {
			LOG.debug(" ... urlHost = " + urlHost);
		}
		
		if (urlHost == null) {

			if (verbose && LOG.isDebugEnabled()) {
				LOG.debug(" ... urlHost = null");
			}
			
			return null;
		}
		
		// Candidates are tried in the set's iteration order; the first whose host matches and
		// whose path gives a result wins.
		for (StashSettings ss : (Set<StashSettings>) candidates) {

			RemoteLocation rootUrl = ss.getRootUrl();

			if (verbose && LOG.isDebugEnabled()) {
				LOG.debug(" ... checking settings for " + rootUrl);
			}

			boolean ignoreSubDomains = isIgnoreSubDomains();

			if (!isSameHost(url, rootUrl, ignoreSubDomains)) {

				if (verbose && LOG.isDebugEnabled()) {
					LOG.debug(" ... hosts not equal");
				}
				
				continue;
			}

			UnixPath rootPath;

			/* if using SSH URL, the path is the repository path */
			if ("ssh".equalsIgnoreCase(url.getScheme())) {

				// For SSH the URL's whole path is returned as is, without making it relative to
				// the root URL's path.
				rootPath = url.getLocalPath();
				
				if (rootPath == null) {
		            LOG.debug(" ... SSH url, path is null");
					continue;
				}
				
				if (verbose && LOG.isDebugEnabled()) {
					LOG.debug(" ... SSH url, path=" + rootPath);
				}
				
				return new BlockSplit(rootPath, ss);
				
			} else {

				rootPath = url.getLocalPath();

				if (rootPath == null) {
		            LOG.debug(" ... path is null");
					continue;
				}

				// Makes the URL path relative to the settings' root path; a null result means this
				// candidate doesn't fit, so the next one is tried.
				UnixPath relativePath = rootPath.relativeTo(rootUrl.getLocalPath());
				
				if (verbose && LOG.isDebugEnabled()) {
					LOG.debug(" ... relativePath=" + relativePath);
				}
				
				if (relativePath == null) {
					continue;
				}

				if (verbose && LOG.isDebugEnabled()) {
					LOG.debug(" ... settings " + ss + " found.");
				}

				return new BlockSplit(relativePath, ss);
			}
		}

		if (verbose && LOG.isDebugEnabled()) {
			LOG.debug(" ... no settings found.");
		}

		return null;
	}


	@NotNull
	public static BitbucketConfig2 createRepository(@NotNull StashSettings settings, @NotNull Cancellable reporter)
			throws NorteRexException {

		RemoteLocation rootUrl = settings.getRootUrl();
        CredentialStore password = settings.getSslClientCertificatePassword();

		// The scheme is picked from the settings' SSH flag through defaultSchemeFor.
		return BitbucketConfig2.create(rootUrl, settings.getSslClientCertificate(), password.getPassword(), null,
				defaultSchemeFor(settings.isUseSshUrl()), reporter);
	}

	
	/**
	 * Private, so instances come only from createConfiguration, which passes a non-empty list.
	 */
	private StashConfiguration(@NotNull List list) {
		
		super(list);
	}

	/**
	 * Uses the last segment as repository name and the one before it as owner, so "scm/Proj/Repo"
	 * gives proj/repo after RepositoryId2 lowercases both; a path with no parent gives null, which
	 * resolveSettings passes on as no match.
	 */
	@Nullable
	private static RepositoryId2 toRepositoryId(@NotNull UnixPath path) {

		UnixPath owner = path.getParent();

		if (owner == null) {
			return null;
		}

		return new RepositoryId2(owner.getName(), path.getName());
	}

}
