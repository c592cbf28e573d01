package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of hosting service that can be added in the preferences (Assembla, Beanstalk, ...): its
 * key, name and description, the help texts of its account page, and where its passwords are
 * stored. It creates the provider that talks to the service. Its accounts are CodebaseSettings
 * labelled with the service's key.
 */
public abstract class AbstractHostingService implements RevisionOperations {

	@NotNull private final String key;
	@NotNull private final String name;
	@Nullable private final String description;
	@NotNull private final CodebaseHelpTexts helpTexts;
	@NotNull private final CredentialStore credentialStore;

	protected AbstractHostingService(@NotNull String key, @NotNull String name, @Nullable String description,
			@NotNull CodebaseHelpTexts helpTexts, @NotNull CredentialStore credentialStore) {
		this.key = key;
		this.name = name;
		this.description = description;
		this.helpTexts = helpTexts;
		this.credentialStore = credentialStore;
	}

	/** Creates the provider that talks to the service, with the proxy credentials to use. */
	@NotNull
	protected abstract HostingProvider2 createProvider(@NotNull ProxyCredentials credentials, @NotNull DialogParent parent);

	@Override
	@NotNull
	public String getName() {
		return key;
	}

	@Override
	@NotNull
	public String getLabel(boolean abbreviated) {
		return name;
	}

	@Override
	@NotNull
	public HostingAccountPanel createAccountPanel(boolean editing, @NotNull EncryptedDictionary settings, @NotNull Set configurations, @NotNull TaskContext taskContext, @NotNull DialogParent parent) {
		return new CodebaseAccountPanel(helpTexts);
	}

	/**
	 * The repositories are listed by name and URL.
	 */
	@Override
	@NotNull
	public AttributeResult getSelection() {
		List columns = new ArrayList();
		columns.add(new TextOrderedColumn("Name") {
			@Override
			public String computeText(@NotNull Object node) {
				return ((ServerSelection) node).getLabel();
			}
		});
		columns.add(new TextOrderedColumn("URL") {
			@Override
			public String computeText(@NotNull Object node) {
				return ((ServerSelection) node).getServer().toString();
			}
		});
		return new AttributeResult(columns, Collections.emptyList(), 1);
	}

	@Override
	@NotNull
	public HostingProvider2 createRepositoryLister(@NotNull DialogParent parent) {
		return createProvider(new HttpAuth(credentialStore, parent), parent);
	}

	/**
	 * All Codebase-like services share the one settings class, so each registers the same pair.
	 */
	@Override
	public void onChange(@NotNull DefaultRegistry registry, EncryptedDictionary settings) {
		registry.register("CodebaseSettings", CodebaseSettings.class, () -> new CodebaseSettings(settings));
	}

	/**
	 * Remote URLs are matched by the service's domain, for a service with own domains.
	 */
	@Override
	public boolean isApplicable(@NotNull RemoteLocation url) {
		String host = url.getHost(true);
		return helpTexts.domainSuffix != null && host != null && host.toLowerCase().endsWith(helpTexts.domainSuffix);
	}

	@Override
	public boolean isExperimental() {
		return false;
	}

	/**
	 * Accounts match when domain and user name are equal; null values compare equal to each other.
	 */
	@Override
	public boolean isCompatible(Configuration first, Configuration second) {
		CodebaseSettings one = (CodebaseSettings) first;
		CodebaseSettings another = (CodebaseSettings) second;
		return Objects.equals(one.getDomain(), another.getDomain()) && Objects.equals(one.getUserName(), another.getUserName());
	}

	/**
	 * Writes "user@domain", or the user name alone for a service without own domains.
	 */
	@Override
	public void apply(Configuration configuration, TextAttributes attributes) {
		CodebaseSettings settings = (CodebaseSettings) configuration;
		String userName = TextUtils.emptyToNull(settings.getUserName());
		String domain = TextUtils.emptyToNull(settings.getDomain());
		if (userName != null) {
			attributes.setLinkData(userName);
		}
		if (userName != null && domain != null) {
			attributes.setLinkData("@");
		}
		if (domain != null) {
			attributes.setLinkData(domain);
		}
	}

	@Override
	@NotNull
	public Configuration toRevision(@NotNull EncryptedDictionary settings) {
		CodebaseSettings result = new CodebaseSettings(settings);
		result.setLabel(key);
		return result;
	}

	/**
	 * Must not run on the SWT thread because it makes blocking HTTP calls. Missing credentials raise
	 * AuthException before any request is sent; the account's repositories are listed to log in.
	 */
	@Override
	@SneakyThrows(JsonCancelledException.class)
	public void execute(@NotNull Configuration configuration, Hunk passwords, @NotNull DialogParent parent) throws IOException, AuthException, NorteRexException {
		UiThread.checkNoSwtThread();
		CredentialStore password = configuration.getConnection();
		if (!password.hasPassword(passwords)) {
			throw new AuthException();
		}
		createRepositoryLister(parent).listRepositories(configuration, password.getPassword());
	}

	@Override
	@Nullable
	public HostingProviderUi findAction(@NotNull Configuration configuration) {
		return null;
	}

	@Override
	@NotNull
	public String describe(@NotNull Configuration configuration) {
		return getLabel(false);
	}

	@Override
	public String toString() {
		return name + " (" + key + (description != null ? ", " + description : "") + ", " + helpTexts + ", " + credentialStore + ")";
	}
}
