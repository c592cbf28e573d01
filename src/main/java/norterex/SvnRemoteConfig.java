package norterex;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable view of one svn-remote section: URL settings, optional UUID override, and the branch
 * specification read from or written to the repository configuration.
 */
public class SvnRemoteConfig
{
	/**
	 * Remote name in VcsType format
	 */
	private final VcsType remoteName;
	private final LookupResult2 svnSettings;
	private final String rewriteUuid;
	private final BaseTree branchSpec;
	private final boolean ignoreUuid;

	public SvnRemoteConfig(@NotNull GitSvnRepository settings, @NotNull VcsType remoteName, @NotNull RepoStore config,
		String rewriteRoot)
	{
		this(settings, remoteName, config, rewriteRoot, false);
	}

	/**
	 * @param settings    settings
	 * @param remoteName  remote name
	 * @param config      repository configuration
	 * @param rewriteRoot key under which the remote is stored in the configuration
	 */
	public SvnRemoteConfig(@NotNull GitSvnRepository settings, @NotNull VcsType remoteName, @NotNull RepoStore config,
		String rewriteRoot, boolean ignoreUuid)
	{
		this.remoteName = remoteName;
		// Must run after remoteName is assigned, since the settings are looked up under the
		// remote's name.
		svnSettings = loadSettings(settings, config, rewriteRoot);
		// Not forced, so a missing rewriteUUID yields null instead of an error.
		rewriteUuid = readString(config, rewriteRoot, "rewriteUUID", false);
		BranchBinding fetch = readRef(config, rewriteRoot, "fetch");
		BranchBinding branches = readRef(config, rewriteRoot, "branches");
		BranchBinding tags = readRef(config, rewriteRoot, "tags");
		List additionalBranches = readRefList(config, rewriteRoot, "additional-branches");
		// A missing key yields null, which is passed on as no exclusion list.
		String[] excluded = config.loadValues(rewriteRoot, remoteName.toString(), "excludeBranches");
		branchSpec = new BaseTree(fetch, branches, tags, additionalBranches, excluded == null ? null
			: Arrays.asList(excluded));
		this.ignoreUuid = ignoreUuid;
		// Validation runs last, after all parts of the branch spec are assembled; an invalid spec
		// makes construction fail.
		branchSpec.validateBindings();
	}

	/**
	 * @param remoteName full remote name in VcsType format
	 * @param svnSettings SVN settings
	 * @param branchSpec branch specification
	 * @param rewriteUuid UUID
	 * @param ignoreUuid whether to ignore UUID checks
	 */
	public SvnRemoteConfig(@NotNull VcsType remoteName, @NotNull LookupResult2 svnSettings,
		@NotNull BaseTree branchSpec, @Nullable String rewriteUuid, boolean ignoreUuid)
	{
		// This constructor takes the parts as given and does not run branch spec validation.
		this.remoteName = remoteName;
		this.branchSpec = branchSpec;
		this.svnSettings = svnSettings;
		this.rewriteUuid = rewriteUuid;
		this.ignoreUuid = ignoreUuid;
	}

	/**
	 * @param remoteName full remote name in VcsType format
	 * @param url SVN URL
	 * @param branchSpec branch specification
	 * @param rewriteRoot optional root rewrite URL
	 * @param rewriteUuid UUID
	 * @param ignoreUuid whether to ignore UUID checks
	 */
	public SvnRemoteConfig(
			@NotNull VcsType remoteName,
			@NotNull SvnUrl url,
			@NotNull BaseTree branchSpec,
			@Nullable SvnUrl rewriteRoot,
			@Nullable String rewriteUuid,
			boolean ignoreUuid)
	{
		this(remoteName, new UrlRewriteRule(url, rewriteRoot), branchSpec, rewriteUuid, ignoreUuid);
	}

	/**
	 * Get name of this remote config in VcsType format.
	 */
	@NotNull
	public VcsType getName()
	{
		VcsType type = remoteName;
        if(type == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return type;
	}

	/**
	 * Get SVN URL for this config
	 */
	@NotNull
	public SvnUrl getUrl()
	{
		SvnUrl url = getSettings().getStart();
        if(url == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return url;
	}

	/**
	 * Get optional URL to be used for rewriting remote server URL.
	 *
	 * @return configured rewrite URL or null if not defined
	 */
	@Nullable
	public SvnUrl getOverrideUrl()
	{
		return getSettings().getPrevious();
	}

	/**
	 * Get optional UUID to be used as substitute for actual repository UUID.
	 *
	 * @return configured UUID or null if undefined
	 */
	@Nullable
	public String getRewriteUuid()
	{
		return rewriteUuid;
	}

	/**
	 * Get SVN branch specification of this remote config in a form of a tree
	 *
	 * @return non null
	 */
	@NotNull
	public BaseTree getBranchSpec()
	{
		BaseTree spec = branchSpec;
        if(spec == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return spec;
	}

	/**
	 * Get override URL if defined, else the URL of this config
	 */
	@NotNull
	public SvnUrl getEffectiveUrl()
	{
		SvnUrl overrideUrl = getOverrideUrl();
		// The override URL, when present, replaces the configured one entirely.
		SvnUrl url = (overrideUrl == null ? getUrl() : overrideUrl);
        if(url == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return url;
	}

	/**
	 * @return non null
	 */
	@NotNull
	public SvnUrl getParentUrl()
	{
		// User info is removed from the URL handed to fetch sessions.
		SvnUrl url = getEffectiveUrl().withoutUserInfo();
        if(url == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
		return url;
	}

	public boolean isIgnoreUuid()
	{
		return ignoreUuid;
	}

	public LookupResult2 getSettings()
	{
		return svnSettings;
	}

	@NotNull
	private LookupResult2 loadSettings(GitSvnRepository settings, @NotNull RepoStore config,
			@NotNull String rewriteRoot)
	{
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		}
		if(rewriteRoot == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		LookupResult2 settings2 = settings.resolveSvnUrl(config, rewriteRoot, remoteName.toString());
		if(settings2 == null) {
            throw new IllegalStateException("@NotNull method must not return null");
		}
		return settings2;
	}

	/**
	 * Save remote config data to repository configuration.
	 *
	 * @param settings target registry
	 * @param config configuration
	 * @param rewriteRoot key to save the remote under
	 */
	public void saveTo(@NotNull GitSvnRepository settings, @NotNull RepoStore config,
	                   @NotNull String rewriteRoot)
	{
		if(settings == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		}
		if(rewriteRoot == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		storeProvider(settings, config, rewriteRoot);
		// A null UUID removes the key, so saving never leaves a stale override in the config.
		if(rewriteUuid != null)
		{
			setValue(config, rewriteRoot, "rewriteUUID", rewriteUuid);
		}
		else
		{
			removeValue(config, rewriteRoot, "rewriteUUID");
		}
		writeRef(config, rewriteRoot, "fetch", branchSpec.getFetchPattern());
		writeRef(config, rewriteRoot, "branches", branchSpec.getBranchesPattern());
		writeRef(config, rewriteRoot, "tags", branchSpec.getTagsPattern());
		writeRefs(config, rewriteRoot, "additional-branches", branchSpec.getExtraPatterns());
		// An empty exclusion list removes the key rather than storing an empty value.
		if(branchSpec.getExcludedBranches().size() > 0)
		{
			config.storeValues(rewriteRoot, remoteName.toString(), "excludeBranches", branchSpec.getExcludedBranches());
		}
		else
		{
			config.removeValue(rewriteRoot, remoteName.toString(), "excludeBranches");
		}
	}

	private void storeProvider(@NotNull GitSvnRepository settings, @NotNull RepoStore config,
			@NotNull String rewriteRoot)
	{
		if(settings == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		}
		if(rewriteRoot == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		settings.saveSvnUrl(config, rewriteRoot, remoteName.toString(), getSettings());
	}

	private void setValue(RepoStore config, String rewriteRoot, String name, String value)
	{
		config.storeValue(rewriteRoot, remoteName.toString(), name, value);
	}

	private void removeValue(RepoStore config, String rewriteRoot, String name)
	{
		config.removeValue(rewriteRoot, remoteName.toString(), name);
	}

	@Nullable
	private BranchBinding readRef(@NotNull RepoStore config, String rewriteRoot, @NotNull String name)
	{
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if(name == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		String value = readString(config, rewriteRoot, name, false);
		// An empty string is treated the same as a missing key.
		if(value == null || value.length() == 0)
		{
			return null;
		}
		else
		{
			return BranchBinding.parse(value);
		}
	}

	@Nullable
	private List readRefList(@NotNull RepoStore config, String rewriteRoot, @NotNull String name)
	{
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if(name == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		String value = readString(config, rewriteRoot, name, false);
		if(value == null || value.length() == 0)
		{
			return null;
		}
		List list = new ArrayList();
		// Entries are separated by ';'; empty tokens are dropped by StringTokenizer, e.g. "a;;b"
		// yields two bindings.
		for(StringTokenizer st = new StringTokenizer(value, ";", false); st.hasMoreTokens(); )
		{
			list.add(BranchBinding.parse(st.nextToken()));
		}
		return list;
	}

	@Nullable
	@SneakyThrows
	private String readString(@NotNull RepoStore config, String rewriteRoot, @NotNull String name,
			boolean force)
	{
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if(name == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		String value = config.resolveValue(rewriteRoot, remoteName.toString(), name);
		// With force set a missing value is an error; every call shown passes false.
		if(force && value == null)
		{
			throw new GitException((new StringBuilder()).append("Missing parameter of svn-remote ").append(
				rewriteRoot).append(": ").append(name).toString());
		}
		else
		{
			return value;
		}
	}

	private void writeRef(@NotNull RepoStore config, String rewriteRoot, @NotNull String name,
	                      @Nullable BranchBinding value)
	{
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if(name == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		if(value == null)
		{
			removeValue(config, rewriteRoot, name);
		}
		else
		{
			setValue(config, rewriteRoot, name, value.toString());
		}
	}

	private void writeRefs(@NotNull RepoStore config, @NotNull String rewriteRoot, @NotNull String name,
	                       @Nullable Collection value)
	{
		if(config == null)
		{
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if(rewriteRoot == null)
		{
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		}
		if(name == null)
		{
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}
		// Null and empty collections both remove the key, matching readRefList which returns null
		// for a missing or empty value.
		if(value == null || value.isEmpty())
		{
			removeValue(config, rewriteRoot, name);
		}
		else
		{
			StringBuilder builder = new StringBuilder();
			Iterator i;
			// A ';' is appended after every entry, including the last, so the final character is
			// cut below; e.g. "a;b;" is stored as "a;b".
			for(i = value.iterator(); i.hasNext(); builder.append(';'))
			{
				BranchBinding binding = (BranchBinding)i.next();
				builder.append(binding.toString());
			}

			String s = builder.toString();
			setValue(config, rewriteRoot, name, s.substring(0, s.length() - 1));
		}
	}

	/**
	 * Returns this remote config for use with specified settings registry.
	 *
	 * @param settings registry this remote config will refer to
	 * @return this config
	 * @throws UnsupportedOperationException if the URL provider is not the default one
	 */
	public SvnRemoteConfig withRemoteProvider(GitSvnRepository settings)
	{
		// Only the default URL rule can move to another repository; the same instance is returned
		// unchanged.
		if(!(getSettings() instanceof UrlRewriteRule))
		{
			throw new UnsupportedOperationException(
					"Unable to move remote config to another repository: only detaul SVN URL providers are supported"
			);
		}
        return this;
    }
}
