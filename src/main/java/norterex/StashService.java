package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting provider for Bitbucket Server (formerly Stash): settings persistence, the account
 * editor, the repository lister and the table columns used to pick a repository.
 */
public final class StashService implements RevisionOperations {
  final HttpProxySettings credentials;
  private final CredentialStore passwordStore;
  final Cancellable commitReader;
  final FingerprintStore callback;

  public static RevisionOperations create(@NotNull HttpProxySettings proxySettings, @NotNull CredentialStore passwordStore,
                                          @NotNull Cancellable reporter, @NotNull FingerprintStore fingerprints) {
    return new StashService(proxySettings, passwordStore, reporter, fingerprints);
  }

  private StashService(@NotNull HttpProxySettings credentials, @NotNull CredentialStore passwordStore,
                       @NotNull Cancellable commitReader, @NotNull FingerprintStore callback) {
    this.credentials = credentials;
    this.passwordStore = passwordStore;
    this.commitReader = commitReader;
    this.callback = callback;
  }

  /**
   * Wraps each repository location in a row that carries the given nesting level. Every element
   * must be a RepositoryLocation or the cast throws.
   */
  static List wrapRows(List locations, int index) {
    List rows = new ArrayList();
    for (Object location : locations) {
      rows.add(new PushRefItem((RepositoryLocation) location, index));
    }
    return rows;
  }

  @Override
  @NotNull
  public String getName() {
    return "stash";
  }

  @Override
  @NotNull
  public String getLabel(boolean abbreviated) {
    return "Bitbucket Server";
  }

  @Override
  @NotNull
  public HostingAccountPanel createAccountPanel(boolean editing, @NotNull EncryptedDictionary settings, @NotNull Set configurations,
                                            @NotNull TaskContext taskContext, @NotNull DialogParent parent) {
    return new BitbucketCredentialsEditor(parent);
  }

  @Override
  @NotNull
  public AttributeResult getSelection() {
    List columns = new ArrayList();
    columns.add(new FullNameProvider(this, "Repository"));
    List sortItems = new ArrayList();
    sortItems.add(new ShortNameProvider(this, "Name"));
    return new AttributeResult(columns, sortItems, 1);
  }

  @Override
  @NotNull
  public HostingProvider2 createRepositoryLister(@NotNull DialogParent parent) {
    return new CommitListLoader(this, new HttpAuth(this.passwordStore, parent), parent);
  }

  @Override
  public void onChange(@NotNull DefaultRegistry registry, EncryptedDictionary settings) {
    registry.register("StashSettings", StashSettings.class, new PushDataFactory(this, settings));
  }

  /**
   * Bitbucket Server runs on the user's own hosts, so no URL is recognized by its host name.
   */
  @Override
  public boolean isApplicable(@NotNull RemoteLocation url) {
    return false;
  }

  @Override
  public boolean isExperimental() {
    return false;
  }

  /**
   * Accounts match when both the account name and the root URL are equal; null values compare
   * equal to each other.
   */
  @Override
  public boolean isCompatible(Configuration first, Configuration second) {
    StashSettings one = (StashSettings) first;
    StashSettings another = (StashSettings) second;
    return Objects.equals(one.getAccount(), another.getAccount()) && Objects.equals(one.getRootUrl(), another.getRootUrl());
  }

  /**
   * Writes "root/account"; the separator only when both are present.
   */
  @Override
  public void apply(Configuration configuration, TextAttributes attributes) {
    StashSettings settings = (StashSettings) configuration;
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

  @Override
  @NotNull
  public Configuration toRevision(@NotNull EncryptedDictionary settings) {
    return new StashSettings(settings);
  }

  /**
   * Must not run on the SWT thread because it makes blocking HTTP calls. Missing credentials raise
   * AuthException before any request is sent; the user's repositories are listed to log in.
   */
  @Override
  public void execute(@NotNull Configuration configuration, Hunk passwords, @NotNull DialogParent parent)
    throws NorteRexException, AuthException {
    UiThread.checkNoSwtThread();
    StashSettings settings = (StashSettings) configuration;
    CredentialStore password = settings.getConnection();
    if (!password.hasPassword(passwords)) {
      throw new AuthException();
    }
    BitbucketConfig2 config = StashConfiguration.createRepository(settings, this.commitReader);
    GitLabRestClient client = new GitLabRestClient(config, settings.getAccount(), password.getPassword(), this.credentials,
                                                   new HttpAuth(this.passwordStore, parent), this.callback, parent);
    new RepoApi(client).listUserRepos();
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
}
