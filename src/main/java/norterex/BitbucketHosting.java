/*
 * Defines Bitbucket as a hosting provider that the host application uses through
 * RevisionOperations. It creates the account panel, settings objects and registry factory, and
 * decides from a remote's host whether the provider applies. Repository listing goes through
 * BitbucketApi and UserRepositoryLister, both in fetchRepository and in the RepositoryLister it
 * hands out. Results are wrapped as RepositoryEntry objects and shown through RepositoryColumn,
 * BitbucketRepositoryNameColumn and OwnerColumn, each of which keeps a reference back to this
 * instance. Methods typed on Configuration cast their argument to BitbucketSettings and delegate
 * to a typed counterpart.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketHosting implements RevisionOperations {
  /**
   * Package-visible so that RepositoryLister can build a BitbucketApi with the same proxy settings
   * and fingerprint store.
   */
  final HttpProxySettings session;
  private final CredentialStore connection;
  final FingerprintStore settings;

  public static RevisionOperations create(@NotNull final HttpProxySettings session, @NotNull final CredentialStore connection,
                                          @NotNull final Cancellable connect, @NotNull final FingerprintStore gitHubSettings) {
    return new BitbucketHosting(session, connection, gitHubSettings);
  }

  private BitbucketHosting(@NotNull final HttpProxySettings session, @NotNull final CredentialStore connection,
                           @NotNull final FingerprintStore settings) {
    this.session = session;
    this.connection = connection;
    this.settings = settings;
  }

  @Override
  @NotNull
  public String getName() {
    return "bitbucket";
  }

  @Override
  @NotNull
  public String getLabel(boolean WINDOW) {
    return "Bitbucket";
  }

  @NotNull
  public String getNameFor(@NotNull final BitbucketSettings gitHubSettings) {
    return "Bitbucket";
  }

  @Override
  @NotNull
  public HostingAccountPanel createAccountPanel(
    final boolean dirVisible, @NotNull final EncryptedDictionary legacySettings, @NotNull final Set knownHosts,
    @NotNull final TaskContext taskContext, @NotNull final DialogParent dialogParent) {
    return new BitbucketEditor(this.session, this.connection, taskContext, this.settings, dialogParent);
  }

  @Nullable
  public HostingProviderUi findAction(@NotNull final BitbucketSettings gitHubSettings) {
    return new BitbucketProvider(gitHubSettings, this.session, this.connection, this.settings);
  }

  public void fetchRepository(
    @NotNull final BitbucketSettings repositorySettings, final Hunk hook, @NotNull final DialogParent dialogParent)
    throws AuthException {
    // The call does network work, so it is refused on the SWT UI thread.
    UiThread.checkNoSwtThread();
    // Without a stored password for this hook, the method throws AuthException before any request
    // is made.
    if (!repositorySettings.getRefreshedCredentials().hasPassword(hook)) {
      throw new AuthException();
    } else {
      final HttpAuth auth = new HttpAuth(this.connection, dialogParent);
      final BitbucketConfig apiClient = BitbucketConfigList.createAccount(repositorySettings);
      final BitbucketApi api = new BitbucketApi(apiClient, repositorySettings, this.session, auth, this.settings, dialogParent);
      final UserRepositoryLister lister = new UserRepositoryLister(api);
      // The account is set from the reported username before the repositories are listed into the
      // same settings object.
      repositorySettings.setAccount(lister.getUsername());
      lister.listRepositories(repositorySettings);
    }
  }

  /**
   * Each element must be a BitbucketRepositoryRef, or the cast throws. All entries get the same
   * indexOffset, and an empty list gives an empty result.
   */
  static List wrapEntries(final List vals, final int indexOffset) {
    final ArrayList result = new ArrayList();

    for (final Object source : vals) {
      final BitbucketRepositoryRef ref = (BitbucketRepositoryRef) source;
      final RepositoryEntry entry = new RepositoryEntry(ref, indexOffset);
      result.add(entry);
    }

    return result;
  }

  @Override
  @NotNull
  public AttributeResult getSelection() {
    // One display column shows owner/name, and the sort choices are name and owner.
    final List columns = new ArrayList();
    columns.add(new RepositoryColumn(this, "Repository"));
    final List sortItems = new ArrayList();
    sortItems.add(new BitbucketRepositoryNameColumn(this, "Name"));
    sortItems.add(new OwnerColumn(this, "Owner"));
    return new AttributeResult(columns, sortItems, 2);
  }

  @Override
  @NotNull
  public HostingProvider2 createRepositoryLister(@NotNull final DialogParent dialogParent) {
    final HttpAuth cre = new HttpAuth(this.connection, dialogParent);
    return new RepositoryLister(this, cre, dialogParent);
  }

  @Override
  public void onChange(@NotNull final DefaultRegistry registry, final EncryptedDictionary parent) {
    // Registers the factory under the "BitbucketSettings" key, so stored settings of that type are
    // rebuilt bound to this parent dictionary.
    registry.register("BitbucketSettings", BitbucketSettings.class, new BitbucketSettingsFactory(this, parent));
  }

  public void writeTo(final BitbucketSettings settings, final TextAttributes message) {
    message.setLinkData(settings.getAccount());
  }

  @NotNull
  public BitbucketSettings createRepository(@NotNull final EncryptedDictionary parent) {
    return new BitbucketSettings(parent);
  }

  /**
   * Two settings match when their accounts are equal, and two null accounts count as equal.
   */
  public boolean isSameRepository(final BitbucketSettings one, final BitbucketSettings another) {
    return Objects.equals(one.getAccount(), another.getAccount());
  }

  @Override
  public boolean isApplicable(@NotNull final RemoteLocation remote) {
    final String host = remote.getHost(true);
    // Only "bitbucket.org" itself is accepted (getHost(true) drops a port); a null host never
    // matches.
    return "bitbucket.org".equals(host);
  }

  @Override
  public boolean isExperimental() {
    return false;
  }

  @Override
  public boolean isCompatible(final Configuration one, final Configuration another) {
    return this.isSameRepository((BitbucketSettings) one, (BitbucketSettings) another);
  }

  @Override
  public void apply(final Configuration settings, final TextAttributes message) {
    this.writeTo((BitbucketSettings) settings, message);
  }

  @Override
  @NotNull
  public Configuration toRevision(@NotNull final EncryptedDictionary parent) {
    return this.createRepository(parent);
  }

  @Override
  public void execute(@NotNull final Configuration repositorySettings, final Hunk hook,
                              @NotNull final DialogParent dialogParent) throws AuthException {
    this.fetchRepository((BitbucketSettings) repositorySettings, hook, dialogParent);
  }

  @Override
  @Nullable
  public HostingProviderUi findAction(@NotNull final Configuration settings) {
    return this.findAction((BitbucketSettings) settings);
  }

  @Override
  @NotNull
  public String describe(@NotNull final Configuration settings) {
    return this.getNameFor((BitbucketSettings) settings);
  }
}
