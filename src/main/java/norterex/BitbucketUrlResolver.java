/*
 * Resolves a remote URL to a repository selection for the single configured account given at
 * construction. The account is looked up by URL, and the method returns null when the URL does not
 * match it. Otherwise it builds an API client from that account's configuration, with the URL
 * scheme detected from the remote itself and the password taken from the supplied credentials. The
 * repository is then fetched twice, and the selection comes from the second fetch.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketUrlResolver extends UpstreamRemotePage {
  private final GitHubSettings parent;
  private final HttpProxySettings session;
  private final CredentialStore connection;
  private final Cancellable settings;
  private final FingerprintStore callbacks;

  public BitbucketUrlResolver(final GitHubSettings parent, final HttpProxySettings session, final CredentialStore connection,
                              final Cancellable settings, final FingerprintStore callbacks) {
    super(parent);
    this.parent = parent;
    this.session = session;
    this.connection = connection;
    this.settings = settings;
    this.callbacks = callbacks;
  }

  @Override
  @Nullable
  protected ServerSelection lookupProvider(@NotNull final RemoteLocation url, @NotNull final CredentialStore creds,
                              @NotNull final DialogParent dialogParent) throws NorteRexException, IOException {
    // The candidate set holds only this page's own settings, so at most that one account can
    // match.
    final BlockSplit header = GitHubConfiguration.findRepositorySettings(url, Collections.singleton(this.parent), false);
    if (header == null) {
      return null;
    } else {
      final GitHubConfig clientConfig = GitHubConfiguration.createClient((GitHubSettings) header.getSecond(), this.settings);
      // The client configuration is copied unchanged except for the scheme, which is detected from
      // the remote URL being resolved.
      final GitHubConfig apiConfig = GitHubConfig.create(clientConfig.getWebUrl(), clientConfig.getApiUrl(),
                                                         clientConfig.getTrustStore(), clientConfig.getUserName(),
                                                         clientConfig.getPassword(), BitbucketConfigBase.detectScheme(
          url));
      final CodePrompter networkCallbacks = new CodePrompter(dialogParent);
      final GitHubApiClient client = new GitHubApiClient(apiConfig, creds.getPassword(), networkCallbacks, this.session,
                                                         new HttpAuth(this.connection, dialogParent), this.callbacks,
                                                         dialogParent);
      final RepositoryId original = (RepositoryId) header.getFirst();
      final GitHubApi api = new GitHubApi(original, client, this.parent);
      // Look the repository up again by the id the first lookup reported.
      final RepositoryId actual = api.fetchRepository().getRepositoryId();
      // When the first fetch reports no id, resolution gives null rather than a selection.
      if (actual == null) {
        return null;
      } else {
        final GitHubApi api2 = new GitHubApi(actual, client, this.parent);
        // The second fetch reuses the same client and credentials and costs a second network round
        // trip.
        return api2.fetchRepository();
      }
    }
  }
}
