/*
 * Makes the Git processes it launches ask this application for HTTP credentials. It does this
 * through environment variables and a credential.helper default. create checks its arguments and
 * reads the repository config once to set the disabled flag. It then wraps the password store in
 * an HttpAuthenticator. The constructor registers that authenticator with the credential provider
 * under this injector's instance id. execute unregisters it after the run and records whether
 * authentication was accepted, so construction and execute form a pair. configureEnv sets
 * GIT_ASKPASS and the id variables that the askpass and credentials entry points read back. It
 * also exports proxy variables when the ConfigureForGit setting allows.
 */
package com.miratra.norterex.transport.askpass;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractInjector;
import norterex.NorteRexException;
import norterex.AuthenticationFinder;
import norterex.CancelToken;
import norterex.CredentialProvider;
import norterex.HostCredentialStore;
import norterex.DialogParent;
import norterex.GitRepositoryHandle;
import norterex.HostingProviders;
import norterex.HttpAuthenticator;
import norterex.HttpProxySettings;
import norterex.InstallLayout;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.Platform2;
import norterex.ProxyCredentials;
import norterex.ProxyException;
import norterex.ScriptStatus;
import norterex.SystemProps;
import norterex.TextUtils;

/**
 * Prepares askpass environment variables.
 *
 * @see SgAskPasswordMain
 */
public final class AskPassTransportFactory extends AbstractInjector
{
	private static final Logger2 log = LoggerFactory.getLogger("norterex.transport.injector");

	/**
	 * The property's value is read on every configureEnv call, so a changed setting applies to the
	 * next Git invocation.
	 */
	private static final com.miratra.q.core.prop.BooleanProperty configureForGitProperty = new ConfigureForGitProperty();

	@NotNull
	private final File gitDirectory;
	@Nullable
	private final String remoteId;

	@NotNull
	private final CredentialProvider credentialsStore;
	@NotNull
	private final HttpAuthenticator authenticator;
	@NotNull
	private final FS fileSystem;
	@NotNull
	private final HttpProxySettings proxySettings;
	@NotNull
	private final ProxyCredentials proxyCredentials;
	@NotNull
	private final InstallLayout context;

	/**
	 * True when the repository config already names a credential helper other than a cache helper;
	 * addDefaults then adds no credential.helper entry of its own.
	 */
	private final boolean disabled;

	public static AbstractInjector create(@NotNull File gitDirectory, @Nullable String remoteId, @NotNull CredentialProvider credentialsStore, @NotNull HostCredentialStore passwordStore, HostingProviders hostingProviders, @NotNull FS fileSystem, @NotNull InstallLayout context, @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials proxyCredentials, @Nullable DialogParent dialogParent)
	{
		if (gitDirectory == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (credentialsStore == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (passwordStore == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (fileSystem == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}
		if (context == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		if (proxySettings == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		}
		if (proxyCredentials == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		}

		// The config is read only here, so changes to credential.helper made after creation do not
		// change the disabled flag.
		final StoredConfig repoConfig = GitRepositoryHandle.getRepositoryConfig(gitDirectory, fileSystem);
		final boolean disabled = hasExternalCredentialHelper(repoConfig);

		final AuthenticationFinder authenticationFinder = new AuthenticationFinder(hostingProviders, proxySettings, proxyCredentials, dialogParent);

		// The password store is kept only inside the authenticator; the factory holds no field for
		// it.
		final HttpAuthenticator authenticator = new HttpAuthenticator(passwordStore, authenticationFinder, dialogParent);
		return new AskPassTransportFactory(gitDirectory, remoteId, credentialsStore, authenticator, fileSystem, disabled, context, proxySettings, proxyCredentials);
	}

	private AskPassTransportFactory(@NotNull File gitDirectory, @Nullable String remoteId, @NotNull CredentialProvider credentialsStore, @NotNull HttpAuthenticator authenticator, @NotNull FS fileSystem, boolean disabled, @NotNull InstallLayout context, @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials proxyCredentials)
	{
		if (gitDirectory == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (credentialsStore == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (authenticator == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (fileSystem == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		}
		if (context == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		if (proxySettings == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		}
		if (proxyCredentials == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		}
		this.gitDirectory = gitDirectory;
		this.remoteId = remoteId;
		this.credentialsStore = credentialsStore;
		this.authenticator = authenticator;
		this.fileSystem = fileSystem;
		this.disabled = disabled;
		this.context = context;
		this.proxySettings = proxySettings;
		this.proxyCredentials = proxyCredentials;

		// Registration makes the authenticator reachable under getInstanceId() until execute
		// unregisters it. Dropping execute would leave it registered.
		credentialsStore.register(getInstanceId(), authenticator);
	}

	@Override
	protected void configureEnv(String instanceId, @NotNull Map<String, String> map)
	{
		if (map == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		setupErrorFile(context, map);

		map.put("GIT_ASKPASS", scriptName("askpass"));
		// The askpass and credentials entry points both read norterex_intern_httpId back with
		// parseLongEnv, so the id must be numeric.
		map.put("norterex_intern_httpId", instanceId);
		// Without a remote id, the askpass entry point sends Git's prompt text to the application
		// instead.
		if (remoteId != null)
		{
			map.put("norterex_intern_remoteId", remoteId);
		}
		// Proxy variables are exported only when the setting is true, and it defaults to true.
		if (configureForGitProperty.getValue())
		{
			configureProxy(map);
		}
	}

	@Override
	public void addDefaults(@NotNull Map map)
	{
		if (map == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// When the repository has its own helper, that helper stays in effect and ours is not
		// added.
		if (disabled)
		{
			return;
		}

		// Example on Windows: a separator-converted path "C:/Program Files (x86)/x/credentials"
		// becomes "C:/Program\ Files\ \(x86\)/x/credentials". Each space and parenthesis gets a
		// backslash so it stays part of the one path Git runs.
		String path = resolvePath(scriptName("credentials"), context).replace(File.separatorChar, '/');
		if (Platform2.isWindows())
		{
			path = path.replace(File.separatorChar, '/').replace(" ", "\\ ").replace("(", "\\(").replace(")", "\\)");
		}

		map.put("credential.helper", path);
	}

	@Override
	@NotNull
	public CancelToken transform(@NotNull CancelToken cancelToken)
	{
		if (cancelToken == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// The token is returned unchanged; this injector adds no cancellation of its own.
		CancelToken result = cancelToken;
		if (result == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	@Override
	public boolean isDryRun()
	{
		// Reports a dry run once the authenticator has been cancelled, for example when the user
		// dismissed the credential prompt.
		return authenticator.isCancelled();
	}

	@Override
	protected void execute(@NotNull ScriptStatus scriptStatus) throws NorteRexException
	{
		if (scriptStatus == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Unregistering comes first, so the authenticator is removed whatever the script status
		// is.
		credentialsStore.unregister(authenticator);
		// Only ScriptStatus.failure_authentication marks the credentials as rejected; every other
		// status, including other failures, counts as accepted.
		authenticator.setAccepted(scriptStatus != ScriptStatus.failure_authentication);
	}

	private void configureProxy(@NotNull Map<String, String> map)
	{
		if (map == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// With no active proxy host, Git inherits no proxy settings from this application.
		final String host = proxySettings.getActiveProxyHost();
		if (host == null)
		{
			return;
		}

		FileBasedConfig repositoryConfig = null;
		try
		{
			repositoryConfig = GitRepositoryHandle.loadGlobalConfig(fileSystem);
			final File file = fileSystem.resolve(new File(gitDirectory, GitRepositoryHandle.GIT_DIR_NAME.getName()), "config");
			// The global config is the base of the repository config, so the lookups below see
			// entries from both files. If loading fails partway, whatever was assigned so far is
			// kept. That is null if reading the global config failed.
			repositoryConfig = new FileBasedConfig(repositoryConfig, file, fileSystem);
			repositoryConfig.load();
		}
		catch (IOException | ConfigInvalidException e)
		{
			// continue with the configuration read so far
		}

		// A proxy in either Git config file takes precedence, and this method then adds nothing.
		if (repositoryConfig != null && hasProxyConfig(repositoryConfig))
		{
			log.debug("Ignoring our own proxy configuration, as config contains proxy configuration.");
			return;
		}

		final Map<String, String> env = System.getenv();
		// If any of these six variables, in upper or lower case, is already set, the user's
		// environment decides the proxy and it is left untouched.
		if (env.containsKey("HTTP_PROXY") || env.containsKey("HTTPS_PROXY") || env.containsKey("NO_PROXY")
				|| env.containsKey("http_proxy") || env.containsKey("https_proxy") || env.containsKey("no_proxy"))
		{
			log.debug("Ignoring our own proxy configuration, as system contains proxy configuration.");
			return;
		}

		log.info("Using configured http proxy " + host);
		final StringBuilder proxyEnvValue = new StringBuilder();
		proxyEnvValue.append("http://");

		final String user = proxySettings.getActiveProxyUser();
		if (user != null)
		{
			proxyEnvValue.append(TextUtils.urlEncode(user));
			final String password;
			try
			{
				// A failed password lookup aborts the whole method, so no proxy variables are set.
				// A blank password yields "user@" with no colon.
				password = TextUtils.trimToNull(proxyCredentials.getPassword());
			}
			catch (ProxyException e)
			{
				return;
			}
			if (password != null)
			{
				proxyEnvValue.append(":");
				proxyEnvValue.append(TextUtils.urlEncode(password));
			}
			proxyEnvValue.append("@");
		}

		proxyEnvValue.append(host).append(":").append(proxySettings.getProxyPort());

		map.put("http_proxy", proxyEnvValue.toString());
		map.put("https_proxy", proxyEnvValue.toString());

		final String nonProxyHosts = SystemProps.getSystemProperty("http.nonProxyHosts");
		if (nonProxyHosts != null)
		{
			// Converts the Java nonProxyHosts format to no_proxy, for example
			// "localhost|*.corp.example" becomes "localhost,.corp.example".
			map.put("no_proxy", nonProxyHosts.replace("|", ",").replace("*.", "."));
		}
	}

	/**
	 * The helper entries are walked in order, and the last relevant entry decides. An empty entry
	 * resets the result to false, an entry starting with "cache " leaves it as is, and any other
	 * entry sets it to true. For example, ["store", ""] gives false, ["", "store"] gives true, and
	 * ["cache --timeout=60"] gives false.
	 */
	private static boolean hasExternalCredentialHelper(StoredConfig config)
	{
		boolean result = false;

		final String[] helpers = config.getStringList("credential", null, "helper");
		for (String helper : helpers)
		{
			final String trimmed = TextUtils.trimToNull(helper);
			if (trimmed == null)
			{
				result = false;
			}
			else if (trimmed.startsWith("cache "))
			{
				// cache helpers leave the result unchanged
			}
			else
			{
				// custom helper
				result = !TextUtils.isNullOrBlank(trimmed);
			}
		}

		return result;
	}

	private static boolean hasProxyConfig(FileBasedConfig config)
	{
		return hasProxyFor(config, "http") || hasProxyFor(config, "https");
	}

	/**
	 * Checks the section-level key such as http.proxy first. Then it checks each subsection, such
	 * as a URL-specific http section, and the first proxy key found returns true.
	 */
	private static boolean hasProxyFor(FileBasedConfig config, String name)
	{
		final String proxy = config.getString(name, null, "proxy");
		if (proxy != null)
		{
			return true;
		}

		final Set<String> subsections = config.getSubsections(name);
		if (subsections != null)
		{
			for (String subsection : subsections)
			{
				final String sectionProxy = config.getString(name, subsection, "proxy");
				if (sectionProxy != null)
				{
					return true;
				}
			}
		}

		return false;
	}

}
