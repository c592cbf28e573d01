package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of hosting service that can be added in the preferences (Assembla, Beanstalk, ...): its
 * key, name and description, the help texts of its account page, and where its passwords are
 * stored. It creates the provider that talks to the service.
 */
public abstract class AbstractHostingService {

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
	public String toString() {
		return name + " (" + key + (description != null ? ", " + description : "") + ", " + helpTexts + ", " + credentialStore + ")";
	}
}
