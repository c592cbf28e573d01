/*
 * Hosting-provider plugin for GitLab accounts. It registers GitLabSettings as the account
 * configuration type and supplies the account panel, repository lister and table columns. It also
 * matches remote URLs whose host contains gitlab.com. The Configuration-typed interface methods
 * cast to GitLabSettings and delegate to typed helpers, so they fail on any other configuration
 * type. connect checks the stored password, builds a GitLab client, records the username as the
 * account and then lists the member projects.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabProvider implements RevisionOperations {
	final HttpProxySettings repository;
	private final CredentialStore host;
	final Cancellable credentialStore;
	final FingerprintStore context;

	public static RevisionOperations create(@NotNull HttpProxySettings repository, @NotNull CredentialStore host, @NotNull Cancellable credentialStore, @NotNull FingerprintStore context) {
		return new GitLabProvider(repository, host, credentialStore, context);
	}

	/**
	 * Returns true for an empty string, because the loop has nothing to reject.
	 */
	public static boolean isUnreservedName(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!isUnreservedChar(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private GitLabProvider(@NotNull HttpProxySettings repository, @NotNull CredentialStore host, @NotNull Cancellable credentialStore, @NotNull FingerprintStore context) {
		this.repository = repository;
		this.host = host;
		this.credentialStore = credentialStore;
		this.context = context;
	}

	@Override
	@NotNull
	public String getName() {
		return "gitlab";
	}

	@Override
	@NotNull
	public String getLabel(boolean full) {
		return "GitLab";
	}

	@NotNull
	public String getLabel(@NotNull GitLabSettings settings) {
		String label = this.getLabel(false);
		return label;
	}

	@Override
	@NotNull
	public ProviderRepositoryLister createRepositoryLister(@NotNull DialogParent r) {
		HttpAuth auth = new HttpAuth(this.host, r);
		ProviderRepositoryLister lister = new ProviderRepositoryLister(this, auth, r);
		return lister;
	}

	@Override
	@NotNull
	public HostingAccountPanel createAccountPanel(boolean isEditing, @NotNull EncryptedDictionary credentials, @NotNull Set capabilities, @NotNull TaskContext taskContext, @NotNull DialogParent parent) {
		GitLabAccountPanel panel = new GitLabAccountPanel(isEditing, this.credentialStore, this.repository, this.host, taskContext, this.context, parent);
		return panel;
	}

	@Nullable
	public HostingProviderUi findRepository(@NotNull GitLabSettings settings) {
		// Always returns null, whatever the settings are.
		return null;
	}

	public void connect(@NotNull GitLabSettings settings, Hunk hunk, @NotNull DialogParent parent) throws IOException, AuthException, NorteRexException {
		// Makes network calls, so it must run off the SWT thread.
		UiThread.checkNoSwtThread();
		this.createRepositoryLister(parent);
		CredentialStore credentials = settings.getConnection();
		// Throws AuthException without contacting the server when the connection has no password
		// for the given hunk.
		if (!credentials.hasPassword(hunk)) {
			throw new AuthException();
		} else {
			GitLabConfig config = GitLabConfiguration.createRepository(settings, this.credentialStore);
			GitLabClient client = new GitLabClient(config, credentials.getPassword(), this.repository, new HttpAuth(this.host, parent), this.context, parent);
			ProjectLister lister = new ProjectLister(client);
			// The account is set from the username the client reports before the project listing
			// runs, so the account is already stored if the listing then throws.
			settings.setAccount(lister.getUsername());
			lister.listMemberProjects();
		}
	}

	@Override
	@NotNull
	public AttributeResult getSelection() {
		List list = new ArrayList();
		list.add(new RepositoryNameColumn(this, "Name"));
		list.add(new RepositoryUrlColumn(this, "Namespace"));
		// Two columns, Name and Namespace, with an empty second list.
		AttributeResult result = new AttributeResult(list, Collections.emptyList(), 1);
		return result;
	}

	@Override
	public void onChange(@NotNull DefaultRegistry registry, EncryptedDictionary credentials) {
		// The registered ClientFactory holds this provider and the credentials dictionary, so that
		// stored GitLabSettings can be rebuilt later.
		registry.register("GitLabSettings", GitLabSettings.class, new ClientFactory(this, credentials));
	}

	/**
	 * Calls setLinkData in a fixed order: the root URL, then "/" only when both the root and a
	 * non-empty account are present, then the account. With both set that is three calls; an empty
	 * account string is treated like a missing one.
	 */
	public void appendName(GitLabSettings settings, TextAttributes attributes) {
		RemoteLocation root = settings.getRootUrl();
		String account = TextUtils.emptyToNull(settings.getAccount());
		if (root != null) {
			attributes.setLinkData(root.toUriString(false));
		}

		if (root != null && account != null) {
			attributes.setLinkData("/");
		}

		if (account != null) {
			attributes.setLinkData(account);
		}

	}

	@NotNull
	public GitLabSettings newAccount(@NotNull EncryptedDictionary credentials) {
		GitLabSettings settings = new GitLabSettings(credentials);
		return settings;
	}

	public boolean sameAccount(GitLabSettings first, GitLabSettings second) {
		// Two settings match only if both the account and the root URL are equal; Objects.equals
		// counts two nulls as a match.
		return Objects.equals(first.getAccount(), second.getAccount()) && Objects.equals(first.getRootUrl(), second.getRootUrl());
	}

	@Override
	public boolean isApplicable(@NotNull RemoteLocation url) {
		String hostName = url.getHost(true);
		// The host is lowercased and tested as a substring, so "GitLab.com" and any host
		// containing gitlab.com match; a null host never matches.
		return hostName != null && hostName.toLowerCase().contains("gitlab.com");
	}

	@Override
	public boolean isExperimental() {
		return false;
	}

	// Letters, digits, '-' and '_'
	private static boolean isUnreservedChar(char ch) {
		return MathUtil.inRange(48L, ch, 57L) || MathUtil.inRange(65L, ch, 90L) || MathUtil.inRange(97L, ch, 122L) || "-_".indexOf(ch) >= 0;
	}

	/**
	 * Every element must be a GitLabRemote, or the cast throws; each wrapper gets the same index.
	 */
	static List wrapAll(List list, int index) {
		ArrayList wrapped = new ArrayList();
		Iterator it = list.iterator();

		while (it.hasNext()) {
			GitLabRemote remote = (GitLabRemote) it.next();
			wrapped.add(new AccountEntry(remote, index));
		}

		return wrapped;
	}

	@Override
	public boolean isCompatible(Configuration first, Configuration revision) {
		// Both arguments are cast to GitLabSettings, so passing any other Configuration throws
		// ClassCastException.
		return this.sameAccount((GitLabSettings) first, (GitLabSettings) revision);
	}

	@Override
	public void apply(Configuration u, TextAttributes builder) {
		this.appendName((GitLabSettings) u, builder);
	}

	@Override
	@NotNull
	public Configuration toRevision(@NotNull EncryptedDictionary u) {
		// Returns a new, separate settings object on each call.
		GitLabSettings settings = this.newAccount(u);
		return settings;
	}

	@Override
	public void execute(@NotNull Configuration workspace, Hunk process, @NotNull DialogParent remote) throws IOException, AuthException, NorteRexException {
		this.connect((GitLabSettings) workspace, process, remote);
	}

	@Override
	@Nullable
	public HostingProviderUi findAction(@NotNull Configuration u) {
		return this.findRepository((GitLabSettings) u);
	}

	@Override
	@NotNull
	public String describe(@NotNull Configuration u) {
		String label = this.getLabel((GitLabSettings) u);
		return label;
	}
}
